/*
 * Holds a user's account data as decoded by Gson. Most values are strings, but auth_amount and
 * nopay_amount are doubles that read as 0.0 when absent. Code that checks them therefore cannot
 * tell a missing value from zero.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title: User
 */
public class User {
    @Expose
    public String email; //邮箱
    @Expose
    public String status; // 信用
    @Expose
    public String telephone; //电话
    @Expose
    public String password; // 密码
    @Expose
    public String cons_no; // 编号
    @Expose
    public String cons_name;// 名字
    @Expose
    public double auth_amount; //封顶
    @Expose
    public String phone_id; // 包月推送
    @Expose
    public String phone_type;//手机类型
    @Expose
    public double nopay_amount; //欠费金额
    @Expose
    public String personnel_id;
    @Expose
    public String remain_value;
    @Expose
    public String retUrl;
    @Expose
    public String car_id;

}
