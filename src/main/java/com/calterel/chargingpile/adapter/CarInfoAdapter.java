/*
 * Turns a list of CarInfoBean records into list rows, one per record, each showing a thumbnail, a
 * vehicle-type label, a battery-type label, the brand, the model and the battery capacity and
 * voltage. getCount, getItem and getView all read the same caller-supplied list. removeData
 * deletes an entry from that list and tells the list view to redraw. The thumbnail is loaded
 * through the shared ImageLoader singleton using the thumbnail display options.
 */
package com.calterel.chargingpile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.javabean.CarInfoBean;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;

import java.util.ArrayList;

public class CarInfoAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The constructor stores the caller's list itself, not a copy, so removeData and the caller
     * both change the same list.
     */
    private ArrayList<CarInfoBean> rows;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB_FINAL);

    public CarInfoAdapter(Context context, ArrayList<CarInfoBean> rows) {
        this.rows = rows;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * position must be between 0 and size-1, or ArrayList.remove throws IndexOutOfBoundsException.
     * notifyDataSetChanged makes the list view call getCount and getView again.
     */
    public void removeData(int position) {
        rows.remove(position);
        this.notifyDataSetChanged();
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
        // The id is just the position, so after removeData every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The row view is inflated anew on every call
        if (holder == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.car_info_item, null);
            holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            holder.cartype_tv = (TextView) convertView.findViewById(R.id.cartype_tv);
            holder.batterytype_tv = (TextView) convertView.findViewById(R.id.batterytype_tv);
            holder.brand_tv = (TextView) convertView.findViewById(R.id.brand_tv);
            holder.model_tv = (TextView) convertView.findViewById(R.id.model_tv);
            holder.batterycapacity_tv = (TextView) convertView.findViewById(R.id.batterycapacity_tv);
            holder.batteryvoltage_tv = (TextView) convertView.findViewById(R.id.batteryvoltage_tv);
            // The holder is tagged onto the row so that the else branch can get the cached child
            // views back from a reused view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarInfoBean carInfoBean = rows.get(position);

       //头像
        String image_url=carInfoBean.image_url;
        // displayImage loads the image asynchronously into head_img and returns at once, so the
        // row is shown before the picture arrives.
        imageLoader.displayImage(image_url, holder.head_img, option);
        //车型
        String car_type=carInfoBean.car_type;
        // Vehicle type "1" and "2" get their own labels, and any other value, including null,
        // falls through to the electric-bicycle label. Calling equals on the literal keeps a null
        // car_type from throwing.
        if("1".equals(car_type)){
            holder.cartype_tv.setText("低速电动汽车");
        }else if("2".equals(car_type)){
            holder.cartype_tv.setText("电动汽车");
        }else{
            holder.cartype_tv.setText("电动自行车");
        }
        //电池类型
        String power_type=carInfoBean.power_type;
        // Only "1" maps to lithium, and every other power_type, null included, is shown as
        // lead-acid.
        if("1".equals(power_type)){
            holder.batterytype_tv.setText("锂电");
        }else{
            holder.batterytype_tv.setText("铅酸");
        }
        //品牌
        holder.brand_tv.setText(carInfoBean.brand);
        //型号
        holder.model_tv.setText(carInfoBean.car_num);
        //电池容量
        holder.batterycapacity_tv.setText(carInfoBean.power_cap+"A·h");
        //电压
        holder.batteryvoltage_tv.setText(carInfoBean.power_vol+"V");

        return convertView;
    }

    /**
     * ViewHolder caches the child views of one inflated row so that findViewById runs only once
     * per inflation.
     */
    class ViewHolder {
        ImageView head_img;
        TextView cartype_tv,batterytype_tv,brand_tv,model_tv,
                batterycapacity_tv,batteryvoltage_tv;
    }
}
