/*
 * Binds NewsListBean items to rows of the firstnew_adapter_item layout, showing the title, source
 * and date. The head image is hidden on every bind. Rows are recycled through the convertView tag,
 * so each bind must overwrite every field it shows.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.NewsListBean;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;

import java.util.ArrayList;

public class FirstNewAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * The constructor stores the caller's list itself, not a copy.
     */
    private ArrayList<NewsListBean> list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LOGO);

    public FirstNewAdapter(Context context, ArrayList<NewsListBean> list) {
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
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are cached in a tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.firstnew_adapter_item, null);
            holder.title_tv =(TextView)convertView.findViewById(R.id.title_tv);
            holder.source_tv=(TextView)convertView.findViewById(R.id.source_tv);
            holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
            holder.head_img=(ImageView)convertView.findViewById(R.id.head_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsListBean newsListBean = list.get(position);
        Log.i("----TITLE--","---istBean.TITLE--"+newsListBean.TITLE);
        // The image view is hidden on each bind rather than once, so a recycled row is also left
        // without an image.
        holder.head_img.setVisibility(View.GONE);
        holder.title_tv.setText( newsListBean.TITLE);
        holder.source_tv.setText( newsListBean.SOURCE);
        holder.time_tv.setText(newsListBean.DATA_DATE);


        return convertView;
    }

    /**
     * Caches the title, source and time TextViews and the head image of one inflated row.
     */
    public class ViewHolder {
        TextView title_tv,source_tv,time_tv;
        ImageView head_img;
    }
}
