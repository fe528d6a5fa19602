/*
 * Collects the server base address, endpoint paths appended to it, flag strings, request codes and
 * a phone-number pattern as constants, and provides url() to redirect requests at run time.
 * Callers build an address as BASE_URL plus one of the paths; AndroidAsyncHttpHelper then passes
 * it through url(), which swaps the fixed host prefix for the chargingpile.server system property
 * when that property is set.
 */
package com.calterel.chargingpile.config;

/**
 * HttpConfig 网络基础设置
 */

public class HttpConfig {
    public static final String BASE_URL = "https://203.0.113.8/";    //主请求Url
    public static final String LOGIN_URL = "loginAction.do";             //登录Url
    public static final String REGISTER_URL = "RegisterAction.do";       //注册Url
    public static final String PERSONINFO_URL = "UserInfoAction.do";    //个人信息Url
    /**
     * Same path as PERSONINFO_URL, so the path alone does not tell a profile request from a
     * password change.
     */
    public static final String CHANGEPWD_URL = "UserInfoAction.do";     //修改密码Url
    public static final String RECHARGERECODER_URL = "RecordAction.do";   //充值记录Url
    public static final String RECHARGEUSERINFO_URL = "NoLoginOpreate.do";  //充值个人账户查询
    public static final String SEARCHCHARGPILE_URL = "SearchAction.do";    //  搜索充电桩Url
    public static final String ADDCARINFO = "CarinfoSelectAction.do";    //  添加车辆信息
    public static final String PROBLEMURL = "ProblemAction.do";    //  问题反馈
    /**
     * GUIDEWEBURL and DISCOUNRURL reuse the same path as RECHARGEUSERINFO_URL.
     */
    public static final String GUIDEWEBURL = "NoLoginOpreate.do"; //充电指南
    public static final String CHARGEINDECRCT = "indecrct.html"; //充电指南介绍信息
    public static final String DISCOUNRURL = "NoLoginOpreate.do";
    public static final String UPPROBLEMURL = "InsertPictureDB.do";
    public static final String SESSIONURL = "SessionAction.do";   //sesstioID 刷新
    /**
     * A complete address rather than a path to append to BASE_URL; its prefix still matches the
     * pattern in url(), so redirection applies to it when passed through there.
     */
    public static final String UPDATEURL = "https://203.0.113.8/RecordAction.do?type=versionCode";   //更新URL
    public static final String WEIXINPAYRESULT = "WxPayAction";   //微信支付成功
    public static final String UPCARINFO_CODE = "18";   //车辆信息更新码

    public static final String UPPROBLEMBACK_CODE="19";//反馈信息更新码
    public static final String WXPAY_RESULT= "20";//微信支付成功反馈后台更新标志

    /**
     * The int codes below are all distinct, so each can identify its own request when compared
     * with a returned code.
     */
    public static final int LocaltionRequestCode = 6; //定位请求

    public static final int DELETECACHE = 11;// 请示缓存code
    public static final int UPDATESOFT = 12; //更新软件
    public static final int STARTPERMISSIONS = 203;
    public static final int WriteStorgeRequestCode = 7; //sd请求
    public static final int ZXINGTAG = 8; //启动扫描
    public static final int UPADTESOFTMYFRAGMENT = 13; //  更新软件的code
    public static final int UPJOBREQUESTTag = 14; //更新操作
    public static final int CAMERA_REQUEST_CODE =15;
    public static final int REQUEST_PREVIEW_CODE = 16;
    public static final int REQUEST_TAKE_PHOTO = 17;
    /**
     * Anchored pattern for 11 digits: a 1, then 3, 5, 7 or 8, then one digit (after 15, any digit
     * except 4), then eight more.
     */
    public static final String MATCHPHONE="^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";   //手机号匹配

    // 系统属性 chargingpile.server (如 http://127.0.0.1:8080/) 设置时，代码中的服务器地址都指向它
    public static String url(String url) {
        String server = System.getProperty("chargingpile.server");
        // A null server or null url returns url unchanged; otherwise only a leading match of one
        // of the listed hosts is replaced, so with a server value S, BASE_URL plus LOGIN_URL
        // becomes S followed by loginAction.do. S is a replaceFirst replacement, so any $ or
        // backslash in it is read as a group reference or escape.
        return server == null || url == null ? url : url.replaceFirst("^https://203\\.0\\.113\\.(8|1|10)/", server);
    }


}
