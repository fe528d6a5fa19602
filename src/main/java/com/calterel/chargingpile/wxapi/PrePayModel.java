/*
 * Holds a WeChat prepay order as Gson parses it; @SerializedName maps the "package" field because
 * package is a Java keyword.
 */
package com.calterel.chargingpile.wxapi;

import com.google.gson.annotations.SerializedName;

/**
 * Title: PrePayModel
 * Description: 微信预支付订单（LZApi.getPrepay 的返回）
 */
public class PrePayModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;

}
