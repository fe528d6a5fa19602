/*
 * Holds profile and balance values as plain strings. It has no @Expose marks, so a Gson set to
 * require them leaves every field null.
 */
package com.calterel.chargingpile.javabean;

/** 
 * Title: PersonInfoBean
 */
public class PersonInfoBean {
	public String url;
	public String description;
	public String content;
	public String status;
	public String score;
	public String cons_no;
	public String cons_name;
	public String remain_value;
	public String password;
	public String telephone;
	public String email;
	public String remain;

}
