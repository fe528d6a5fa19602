/*
 * Holds one transaction record, every value a string. It has no @Expose marks, so its fields stay
 * null under a Gson that requires them, even when reached through TradingRecoderBean.rows.
 */
package com.calterel.chargingpile.javabean;

/** 
 * Title: TradingRecoderRows
 * Description: 交易记录
 */
public class TradingRecoderRows {
	public String cons_no;
	public String remain_value;
	public String recharge_df;
	public String trans_type;
	public String recharge_account_type;
	public String recharge_account_no;
	public String data_date;
	public String serial_no;
	public String df;
	public String account_type;
	public String charge_port;
	public String status;
	public String remark;
	public String rtu_id;
	public String charge_type;
	public String reason_code;
	public String finish_code;
	public String charge_time;

}
