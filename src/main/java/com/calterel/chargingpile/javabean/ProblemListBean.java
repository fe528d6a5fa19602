/*
 * Holds one problem report for a charging point: ids, content, image, flag, deal_suggest and
 * deal_date. All values are strings decoded by Gson, and absent keys stay null.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: ProblemListBean
 * Description: 问题列表
 */
public class ProblemListBean {
	@Expose
	public String id;
	@Expose
	public String pro_id;
	@Expose
	public String pro_name;
	@Expose
	public String data_date;
	@Expose
	public String rtu_id;
	@Expose
	public String port_id;
	@Expose
	public String content;
	@Expose
	public String image_url;
	@Expose
	public String flag;
	@Expose
	public String deal_suggest;
	@Expose
	public String deal_date;

}
