/*
 * Holds the data of a stopped charge, from thirdTradePayNo, minute, power and amount through to
 * the times and mark. All values are strings decoded by Gson.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: StopChargeBean
 * Description: 停止充电的数据
 */
public class StopChargeBean {
	@Expose
	public String thirdTradePayNo;
	@Expose
	public String minute;
	@Expose
	public String power;
	@Expose
	public String amount;
	@Expose
	public String status;
	@Expose
	public String deviceCode;
	@Expose
	public String portCode;
	@Expose
	public String startTime;
	@Expose
	public String endTime;
	@Expose
	public String mark;
}
