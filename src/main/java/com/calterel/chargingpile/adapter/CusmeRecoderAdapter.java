/*
 * Shows a list of charging transaction records, one TradingRecoderRows per row, read straight from
 * the caller's list. Each row shows the pile identifier, charging duration in minutes, status, the
 * recharge amount and remaining value in yuan, the port, the date and the stop reason. Empty
 * duration and reason values are replaced by "0 分钟" and blank text.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.TradingRecoderRows;
import com.calterel.chargingpile.utils.StringUtil;

import java.util.ArrayList;

public class CusmeRecoderAdapter extends BaseAdapter{
	
	private final LayoutInflater inflater;
	/**
	 * The constructor stores the caller's list itself, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<TradingRecoderRows> rows;
	private Context context;
	public CusmeRecoderAdapter(ArrayList<TradingRecoderRows> rows,Context context) {
		this.rows=rows;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// The row view is inflated anew on every call
		if(mViewHolder == null){
			convertView = inflater.inflate(R.layout.cosumerecoder_layout, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mailing_address_tv = (TextView) convertView.findViewById(R.id.mailing_address_tv);
			mViewHolder.charge_time_tv = (TextView) convertView.findViewById(R.id.charge_time_tv);
			mViewHolder.finish_code_tv = (TextView) convertView.findViewById(R.id.finish_code_tv);
			mViewHolder.recharge_df_tv = (TextView) convertView.findViewById(R.id.recharge_df_tv);
			mViewHolder.charge_port_tv = (TextView) convertView.findViewById(R.id.charge_port_tv);
			mViewHolder.remain_value_tv = (TextView) convertView.findViewById(R.id.remain_value_tv);
			mViewHolder.data_date_tv = (TextView) convertView.findViewById(R.id.data_date_tv);
			mViewHolder.stop_result_tv = (TextView) convertView.findViewById(R.id.stop_result_tv);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		TradingRecoderRows trRows = rows.get(position);
		mViewHolder.mailing_address_tv.setText(trRows.rtu_id);
		// An empty charge_time, as judged by StringUtil.empty, shows "0 分钟". A value such as "45"
		// shows as "45 分钟".
		if(StringUtil.empty(trRows.charge_time)){
			mViewHolder.charge_time_tv.setText("0 分钟");
		}else {
			mViewHolder.charge_time_tv.setText(trRows.charge_time+" 分钟");
		}
		mViewHolder.finish_code_tv.setText(trRows.status);
		// The currency suffix is appended by concatenation, so "12.5" shows as "12.5元".
		// remain_value below works the same way.
		mViewHolder.recharge_df_tv.setText(trRows.recharge_df+"元");
		mViewHolder.charge_port_tv.setText(trRows.charge_port);
		mViewHolder.remain_value_tv.setText(trRows.remain_value+"元");
		mViewHolder.data_date_tv.setText(trRows.data_date);

		String reason_code = trRows.reason_code;
		Log.i("-----","--reason_code--"+reason_code);
		// When there is no reason code the text is set to empty so the row shows no stop reason.
		if(!StringUtil.empty(reason_code)){
			mViewHolder.stop_result_tv.setText(reason_code);
		}else{
			mViewHolder.stop_result_tv.setText("");
		}

		return convertView;
	}


	/**
	 * Caches the eight TextViews of one inflated record row.
	 */
	private class ViewHolder {
		public ViewHolder() {
		}

		TextView mailing_address_tv,charge_time_tv,finish_code_tv,
				recharge_df_tv,charge_port_tv,remain_value_tv,data_date_tv,stop_result_tv;
	}

}
