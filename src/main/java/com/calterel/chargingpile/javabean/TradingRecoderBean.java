/*
 * Holds a list of transaction rows plus total, an int that stays 0 when the JSON lacks it.
 */
package com.calterel.chargingpile.javabean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/** 
 * Title: TradingRecoderBean
 * Description: 交易总的记录
 */
public class TradingRecoderBean {
	@Expose
	public ArrayList<TradingRecoderRows> rows;
	@Expose
	public int total;

}
