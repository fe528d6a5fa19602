/*
 * Holds live charging readings as strings. It has no @Expose marks, so a Gson set to require them
 * fills nothing.
 */
package com.calterel.chargingpile.javabean;

/**
 * Title: ChargingDetailBean
 * Description: 充电中数据
 */
public class ChargingDetailBean {

    public String Current;
    public String Voltage;
    public String OnLine;
    public String busys;
    public String rtu_id;

}
