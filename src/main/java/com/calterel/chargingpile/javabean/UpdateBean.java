package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title: UpdateBean
 */
public class UpdateBean {

    /**
     * {
     * "updateversion": "版本名",
     * "versionCode": "code",
     * "updateForce": "0/1",
     * "updateDate": "yyyy-MM-dd hh:mm:ss",
     * "updateMessage":"message",
     * "updateCon":"0.3",
     * "url":"..."
     * }
     */
    @Expose
    public String updateversion;
    @Expose
    public String versionCode;
    /**
     * Gson converts the quoted sample values: "1" becomes 1, and "0.3" becomes 0.3f for updateCon.
     */
    @Expose
    public int updateForce;
    @Expose
    public String updateDate;
    @Expose
    public String updateMessage;
    @Expose
    public float updateCon;
    @Expose
    public String url;


}
