/*
 * Holds one charging point from a nearby search, decoded by Gson. Each @SerializedName equals its
 * field name, so renaming a field leaves the JSON key unchanged. It implements Serializable, so a
 * whole instance can go into an Intent or a Bundle. Every value, prices and coordinates included,
 * is a string that callers must parse.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Title: SearchInfo
 * Description: 搜索到的附近列表条目的数据
 */
public class SearchInfo implements Serializable {


    /**
     * A fixed value lets serialized instances still load after compatible class changes; changing
     * it makes earlier serialized forms fail to read.
     */
    private static final long serialVersionUID = -758459502806858414L;

    @Expose
    @SerializedName("rtu_id")
    public String rtu_id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("sal_price")
    public String sal_price;

    @Expose
    @SerializedName("busy")
    public String busy;

    @Expose
    @SerializedName("online")
    public String online;

    @Expose
    @SerializedName("latitude")
    public String latitude;

    @Expose
    @SerializedName("longitude")
    public String longitude;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("pur_price")
    public String pur_price;

    @Expose
    @SerializedName("org_id")
    public String org_id;

    @Expose
    @SerializedName("ip_id")
    public String ip_id;

    @Expose
    @SerializedName("county")
    public String county;

    @Expose
    @SerializedName("province")
    public String province;

    @Expose
    @SerializedName("region")
    public String region;

    @Expose
    @SerializedName("err")
    public String err;

    @Expose
    @SerializedName("startLat")
    public String startLat;

    @Expose
    @SerializedName("startLng")
    public String startLng;

    @Expose
    @SerializedName("endLat")
    public String endLat;

    @Expose
    @SerializedName("endLng")
    public String endLng;


}
