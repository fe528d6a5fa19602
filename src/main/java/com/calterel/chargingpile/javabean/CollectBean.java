/*
 * Holds a favourite charging point to submit; its uppercase fields match uppercase JSON keys, and
 * the coordinates are strings.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: CollectBean
 * Description: 提交收藏的实体类
 */
public class CollectBean {
	@Expose
	public String IP_ID;
	@Expose
	public String RTU_ID;
	@Expose
	public String NAME;
	@Expose
	public String ADDRESS;
	@Expose
	public String LONGITUDE;
	@Expose
	public String LATITUDE;

}
