/*
 * Holds two strings, blod and density, read by Gson from JSON keys of the same names.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/**
 * Title: ChargeMpChartBean
 * Description: 充电中mpchart图表
 */
public class ChargeMpChartBean {
    @Expose
    public String blod;
    @Expose
    public String density;

}
