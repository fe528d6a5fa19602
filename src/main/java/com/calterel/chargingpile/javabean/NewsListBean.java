/*
 * Holds one announcement entry. Its uppercase fields match uppercase JSON keys, and every value,
 * RN and ISCOLLECTION included, is a string.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: NewsListBean
 */
public class NewsListBean {
	@Expose
	public String SOURCE;
	@Expose
	public String RN;
	@Expose
	public String TITLE;
	@Expose
	public String DATA_DATE;
	@Expose
	public String ARTICLEID;
	@Expose
	public String IMAGE;
	@Expose
	public String ISCOLLECTION;
	@Expose
	public String URL;

}
