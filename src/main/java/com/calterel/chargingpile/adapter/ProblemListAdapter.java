/*
 * Shows a list of submitted problem reports, one ProblemListBean per row. It shows a status label
 * with its colour, title, description, pile identifier, port and the feedback result. A flag of
 * "0" means the report is still being handled and shows its submission date in red. Any other flag
 * shows it as replied in green with the handling date.
 */
package com.calterel.chargingpile.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.ProblemListBean;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;

import java.util.ArrayList;

public class ProblemListAdapter extends BaseAdapter {
    /**
     * The constructor stores the caller's list itself, not a copy.
     */
    private ArrayList<ProblemListBean> list;
    private LayoutInflater inflater;
    private Context context;

    public ProblemListAdapter(Context context, ArrayList<ProblemListBean> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB_FINAL);
    @TargetApi(23)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The row view is inflated anew on every call
        if (holder == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.problem_list_item, null);

            holder.flag_tv = (TextView) convertView.findViewById(R.id.flag_tv);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.problem_detail_tv = (TextView) convertView.findViewById(R.id.problem_detail_tv);
            holder.rtu_id_tv = (TextView) convertView.findViewById(R.id.rtu_id_tv);
            holder.port_id_tv = (TextView) convertView.findViewById(R.id.port_id_tv);
            holder.data_date_tv = (TextView) convertView.findViewById(R.id.data_date_tv);
            holder.deal_detail_tv = (TextView) convertView.findViewById(R.id.deal_detail_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProblemListBean problemListBean = list.get(position);
        // Calling equals on flag throws NullPointerException if flag is null. Any non-null value
        // other than "0" is treated as replied.
        if(problemListBean.flag.equals("0")){
            holder.flag_tv.setTextColor(ContextCompat.getColor(context, R.color.custom_red));
            holder.flag_tv.setText("正在处理中");
            holder.data_date_tv.setText(problemListBean.data_date);
        }else {
            holder.flag_tv.setTextColor(ContextCompat.getColor(context, R.color.custom_green));
            holder.flag_tv.setText("已回复");

            // A replied report shows when it was handled (deal_date) instead of when it was
            // submitted.
            holder.data_date_tv.setText(problemListBean.deal_date);
        }
        holder.title_tv.setText(problemListBean.pro_name);
        holder.problem_detail_tv.setText(problemListBean.content);
        // The pile and port values are appended after fixed Chinese labels, so an rtu_id of "A01"
        // shows as "桩标识：A01".
        holder.rtu_id_tv.setText("桩标识："+problemListBean.rtu_id);
        holder.port_id_tv.setText("端口号："+problemListBean.port_id);
        String deal_suggest = problemListBean.deal_suggest;
        // deal_suggest is appended unchanged after the feedback label, whatever the report's
        // status.
        holder.deal_detail_tv.setText("反馈结果："+deal_suggest);

        return convertView;
    }
    /**
     * Caches the seven TextViews of one inflated report row.
     */
    class ViewHolder{
        TextView flag_tv,title_tv,problem_detail_tv,rtu_id_tv,port_id_tv,data_date_tv,deal_detail_tv;
    }
}
