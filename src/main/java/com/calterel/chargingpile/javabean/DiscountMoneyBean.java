/*
 * Holds a discount value and a real value, both strings decoded by Gson.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: DiscountMoneyBean
 * Description: 打折信息
 */
public class DiscountMoneyBean {
	@Expose
	public String dz_value;
	@Expose
	public String real_value;

}
