/*
 * Shows top-up records, one row per TradingRecoderRows entry in the caller's list. Row views are
 * reused through a ViewHolder kept in each view's tag. Amounts get a yuan suffix, and the
 * payment-method cell falls back to the account type when no transaction type is set.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.TradingRecoderRows;
import com.calterel.chargingpile.utils.StringUtil;

import java.util.ArrayList;

/**
 * Adapter for top-up records, one TradingRecoderRows per row. It keeps the caller's list, not a
 * copy.
 */
public class TradeRecoderAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * This is the caller's list, so after adding or removing records the caller must call
     * notifyDataSetChanged for the rows to match.
     */
    private ArrayList<TradingRecoderRows> rows;

    public TradeRecoderAdapter(ArrayList<TradingRecoderRows> rows, Context context) {
        this.rows = rows;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a newly inflated row looks up its six TextViews; a recycled row takes them from its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.traderecoder_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.data_date_tv = (TextView) convertView.findViewById(R.id.data_date_tv);
            mViewHolder.recharge_df_tv = (TextView) convertView.findViewById(R.id.recharge_df_tv);
            mViewHolder.remain_value_tv = (TextView) convertView.findViewById(R.id.remain_value_tv);
            mViewHolder.trans_type_tv = (TextView) convertView.findViewById(R.id.trans_type_tv);
            mViewHolder.serial_no_tv = (TextView) convertView.findViewById(R.id.serial_no_tv);
            mViewHolder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        TradingRecoderRows trRows = rows.get(position);
        mViewHolder.data_date_tv.setText(trRows.data_date);
        // Amounts are shown exactly as stored with 元 appended, with no formatting or rounding; for
        // example 50.00 becomes 50.00元.
        mViewHolder.recharge_df_tv.setText(trRows.recharge_df + "元");
        mViewHolder.remain_value_tv.setText(trRows.remain_value + "元");
        //充值方式，没有交易类型时用账户类型
        mViewHolder.trans_type_tv.setText(StringUtil.empty(trRows.trans_type) ? trRows.recharge_account_type : trRows.trans_type);
        mViewHolder.serial_no_tv.setText(trRows.serial_no);
        mViewHolder.status_tv.setText(trRows.status);
        return convertView;
    }

    /**
     * Holds the six looked-up TextViews so binding a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        TextView data_date_tv, recharge_df_tv, remain_value_tv, trans_type_tv, serial_no_tv, status_tv;
    }
}
