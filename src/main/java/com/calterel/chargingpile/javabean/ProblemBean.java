/*
 * Gson data object for a problem type, holding its id and display name.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: ProblemBean
 * Description: 问题类型
 */
public class ProblemBean {
	@Expose
	public String pro_id;
	@Expose
	public String pro_name;

}
