package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: ChargingBean
 * Description: 封装充电提交的信息
 */
public class ChargingBean {
	/**
	 * Serialized under these exact names when a charging request is submitted.
	 */
	@Expose
	public String rtu_id;//终端设备id 桩号
	@Expose
	public String ip_id;//枪口号
	@Expose
	public String ser_no;//用户编号

}
