/*
 * Holds one vehicle record decoded by Gson, with each field matched to its exact JSON key. Every
 * value, the power figures included, is a string, and missing keys stay null.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title: CarInfoBean
 */
public class CarInfoBean {
    @Expose
    public String id;
    @Expose
    public String cons_id;
    @Expose
    public String car_num;
    @Expose
    public String brand;
    @Expose
    public String car_type;
    @Expose
    public String power_type;
    @Expose
    public String power_vol;
    @Expose
    public String power_cap;
    @Expose
    public String image_url;

}
