/*
 * Lists the user's saved charging stations and wires three actions into each row. Charge opens
 * CaptureActivity with the station's RTU_ID. Go starts Baidu map navigation from the last stored
 * location to the station. Delete goes through getView, then createSuspendDialog, then
 * deleteCollectData, and collectParse runs in the response handler. The item is removed from the
 * shared list and the view refreshed only when the server answers with state "101". The cons_no
 * given at construction goes with every delete request.
 */
package com.calterel.chargingpile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.CollectBean;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private ArrayList<CollectBean> list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A new builder is created each time a confirmation dialog is shown, so this field only ever
     * holds the most recent one.
     */
    private AlertDialog.Builder alertBuilder;
    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_LOGO);
    /**
     * The consumer number fixed at construction and sent as cons_no with each delete request.
     */
    private String cons_no;

    public CollectAdapter(Context context, ArrayList<CollectBean> list,String cons_no) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.cons_no = cons_no;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag. Only a null convertView causes a
        // new inflation.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.collect_adapter_item, null);
            holder.title_tv =(TextView)convertView.findViewById(R.id.title_tv);
            holder.address_tv=(TextView)convertView.findViewById(R.id.address_tv);
            holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
            holder.gotoTv=(TextView)convertView.findViewById(R.id.gotoTv);

            holder.charge_tv=(TextView)convertView.findViewById(R.id.charge_tv);
            holder.delete_tv=(TextView)convertView.findViewById(R.id.delete_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // collecty is declared final so that the click listeners created below can capture this
        // row's bean.
        final CollectBean collecty = list.get(position);

        holder.title_tv.setText(collecty.NAME);
        holder.address_tv.setText(collecty.ADDRESS);
        holder.charge_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行充电
                Intent captureIntent = new Intent(context, CaptureActivity.class);
                captureIntent.putExtra("rtu_id",collecty.RTU_ID);
                context.startActivity(captureIntent);


            }
        });
        //（终点坐标（纬度）latitude：collecty.LATITUDE）
        //（终点坐标（经度）longitude：collecty.LONGITUDE）
        final LatLng toLat = new LatLng(Double.parseDouble(collecty.LATITUDE),Double.parseDouble(collecty.LONGITUDE));
        // The start point is read from MyApplication.kv under "latitude" and "longitude", with an
        // empty string as the default. The destination parse just above uses Double.parseDouble,
        // which throws NumberFormatException for non-numeric text and NullPointerException for
        // null.
        String latitude = MyApplication.kv.getString("latitude", "");
        String longitude = MyApplication.kv.getString("longitude", "");
        // A navigation listener is attached only when both stored coordinates are non-empty
        // according to StringUtil.empty. Otherwise this bind sets no listener on gotoTv.
        if (!StringUtil.empty(latitude) && !StringUtil.empty(longitude)) {
            final LatLng fromLat = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
            holder.gotoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NaviParaOption para = new NaviParaOption()
                            .startPoint(fromLat).endPoint(toLat);
                    try {
                        // If the map app cannot navigate, BaiduMapAppNotSupportNaviException is
                        // caught and only its stack trace is printed, so the user sees nothing.
                        BaiduMapNavigation.openBaiduMapNavi(para, context);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        e.printStackTrace();

                    }

                }
            });
        }
        holder.delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks for confirmation first. The item captured at this bind is the
                // one the server response later removes, wherever it then stands in the list.
                createSuspendDialog(cons_no,collecty.IP_ID,collecty);

            }
        });



        return convertView;
    }
    /**
     * Builds a deleteCollect form request with the consumer number, the station's ip_id and fixed
     * phone_type and apptype values. It posts the request through the AndroidAsyncHttpHelper
     * singleton. The result only comes back asynchronously in the handler, and collecty is
     * captured so the matching bean can be removed then.
     */
    private void deleteCollectData(String cons_no,String ip_id,final CollectBean collecty){
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "deleteCollect");
        requestParams.put("cons_no", cons_no);
        requestParams.put("ip_id", ip_id);
        requestParams.put("phone_type","1");
        requestParams.put("apptype","apptype");
        AndroidAsyncHttpHelper.getInstance().post(context, "https://203.0.113.8/RecordAction.do", requestParams, new AsyncHttpResponseHandler() {
            private JsonHolder jsonHolder;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body on success is ignored, with no toast and no change to the list.
                if(responseBody!=null){
                    Log.i("-----response成功Body---", "--responseBody--------" + new String(responseBody));
                  // 101 删除成功

                    jsonHolder= collectParse(responseBody);
                    // Any other state shows the server's msg. When parsing gave null, nothing more
                    // happens here because collectParse has already shown its error toast.
                    if(jsonHolder!=null&&"101".equals(jsonHolder.state)){
                        list.remove(collecty);
                        notifyDataSetChanged();
                        ToastFactory.toast(context,jsonHolder.msg, "success");
                    }else if(jsonHolder!=null){
                        ToastFactory.toast(context,jsonHolder.msg, "failed ");
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The async HTTP library calls this for network errors and HTTP error statuses,
                // and the list is left unchanged.
                ToastFactory.toast(context,"服务器访问异常", "error");
            }
        });
    }

    /**
     * Parses the whole body as a JsonHolder with Gson. Any exception, such as malformed JSON,
     * shows an error toast and returns null, so callers must check for null.
     */
    private JsonHolder collectParse(byte[] responseBody) {
        JsonHolder jsonHolder = null;
        try {
            Gson gson;
            Type objectType;
            gson = new Gson();
            objectType = new TypeToken<JsonHolder>() {
            }.getType();
            jsonHolder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e1) {
            ToastFactory.toast(context, "服务器访问异常", "error");
        }
        return jsonHolder;
    }
    /**
     * The parameters are final so the anonymous button listener can capture them. The deletion
     * runs only if "是" is tapped. "否" has a null listener, so it just dismisses the dialog.
     */
    private void createSuspendDialog(final String cons_no,final String IP_ID,final CollectBean collecty) {
        alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setTitle(R.string.app_name).setMessage("是否删除").setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {//执行删除操作

            deleteCollectData(cons_no,IP_ID,collecty);
            }
        }).setNegativeButton("否",null).show();

    }

    /**
     * Holds the child views looked up once per inflated row, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView title_tv,address_tv,time_tv,gotoTv,charge_tv,delete_tv;
    }
}
