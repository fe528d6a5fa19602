/*
 * Carries values between parts of the app as an event object. Each of the three constructors fills
 * a different subset: a message; a message with a check code and a TimerTask; or a five-value
 * record. Whatever a constructor doesn't fill stays null, or zero for checkcode. There are no
 * setters, so the values are fixed once the object is built.
 */
package com.calterel.chargingpile.javabean;

import java.util.TimerTask;

/** 
 * Title: DataEvent
 * Description: 接受事件的类
 */
public class DataEvent {
	private String msg;
	private int checkcode;
	private String cons_no;
	private String retype;
	private String rtu_id;
	private String num_id;
	private String revalue;
	private TimerTask task;
	public DataEvent(String msg){
		this.msg = msg;
	}
	public DataEvent(String cons_no,String retype,String rtu_id,String num_id,String revalue){
		this.cons_no = cons_no;
		this.retype = retype;
		this.rtu_id = rtu_id;
		this.num_id = num_id;
		this.revalue = revalue;
	}
	
	public DataEvent(String msg,int checkcode,TimerTask task) {
		this.msg = msg;
		this.checkcode = checkcode;
		this.task = task;
	}
	public String getMsg() {
		return msg;
	}
	
	public int getCheckcode() {
		return checkcode;
	}
	
	public String getRetype() {
		return retype;
	}
	public String getRtu_id() {
		return rtu_id;
	}
	public String getNum_id() {
		return num_id;
	}
	public String getRevalue() {
		return revalue;
	}
	public TimerTask getTask() {
		return task;
	}
	
}
