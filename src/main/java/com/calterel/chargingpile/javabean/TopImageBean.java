/*
 * Holds one header advert as NAME, SEC_TIME and IMAGE strings. Gson can decode it, or the
 * three-value constructor can build one in code.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

/** 
 * Title: TopImageBean
 * Description: 头部广告信息
 */
public class TopImageBean {
	@Expose
	public String NAME;
	@Expose
	public String SEC_TIME;
	@Expose
	public String IMAGE;

	public TopImageBean() {
		super();
	}
	public TopImageBean(String nAME, String sEC_TIME, String iMAGE) {
		super();
		NAME = nAME;
		SEC_TIME = sEC_TIME;
		IMAGE = iMAGE;
	}

}
