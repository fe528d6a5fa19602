/*
 * Shows a list of plain strings as titles in the firstnew_adapter_item layout with its image
 * hidden. The last row gets the home_bottom_rectangle_feild_ background and every other row a
 * white background. Rows are recycled through a tagged ViewHolder, so the background is reset on
 * every bind.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;

import java.util.ArrayList;

public class HomeNewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private ArrayList<String> list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LOGO);

    public HomeNewAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Passing parent with attachToRoot false gives the row layout params from the list
            // without adding it to the parent, which the list view does itself.
            convertView = inflater.inflate(R.layout.firstnew_adapter_item, parent, false);
            holder.title_tv =(TextView)convertView.findViewById(R.id.title_tv);
            holder.source_tv=(TextView)convertView.findViewById(R.id.source_tv);
            holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
            holder.head_img=(ImageView)convertView.findViewById(R.id.head_img);
            holder.list_item=(LinearLayout)convertView.findViewById(R.id.list_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.head_img.setVisibility(View.GONE);
         holder.title_tv.setText(list.get(position));

        // The last position gets the bottom drawable. With 5 strings, position 4 gets it and
        // positions 0 to 3 get white. The else branch is needed because a recycled view that was
        // once the last row would otherwise keep the bottom background.
        if(list.size()==position+1){
            holder.list_item.setBackgroundResource(R.drawable.home_bottom_rectangle_feild_);
        } else {
            holder.list_item.setBackgroundResource(R.color.custom_white);
        }


        return convertView;
    }

    /**
     * Holds views cached from one inflated row. list_item is the container whose background
     * changes for the last row.
     */
    public class ViewHolder {
        TextView title_tv,source_tv,time_tv;
        ImageView head_img;
        LinearLayout list_item;
        View child_separator_view;
    }
}
