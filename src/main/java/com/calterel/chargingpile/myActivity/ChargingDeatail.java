/*
 * Shows the live status of one charging pile. onCreate reads address, name and rtu_id from the
 * launching Intent and sends an asynchronous queryStatus POST for that rtu_id. It then binds the
 * views and fills in the name and address straight away. When the response arrives, jsonParse
 * turns the body into a JsonHolder whose data is a ChargingDetailBean. The success callback then
 * writes the pile number, online state, voltage, current and busy status into the views that iniUi
 * found.
 */
package com.calterel.chargingpile.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.ChargingDetailBean;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class ChargingDeatail extends BaseActivity {
    public static final String TAG = ChargingDeatail.class.getSimpleName();
    private Intent intent;
    private MyTitleView myTitleView;//标题
    private TextView pileNameTv,pilePlace,pileStateTv,current_tv,voltage_tv,busys_tv,rtu_id_tv;
    /**
     * All three come from Intent extras and stay null if the caller did not put them; rtu_id is
     * sent in the request exactly as received.
     */
    private String address,name,rtu_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_deatail);
        MyApplication.getAppManager().putActivity(TAG,this);
        intent = getIntent();
        address = intent.getStringExtra("address");
        name = intent.getStringExtra("name");
        rtu_id = intent.getStringExtra("rtu_id");
        // The request starts before iniUi runs. This works because the response handler is called
        // back after onCreate has returned, and by then the text views it writes to have been
        // found.
        getChargingDratail(rtu_id);
        iniUi();
        iniListener();
        iniDate();
    }

    private void iniUi() {
        pileNameTv = (TextView) findViewById(R.id.pile_name_tv);
        pilePlace = (TextView) findViewById(R.id.pile_place_tv);
        pileStateTv = (TextView) findViewById(R.id.pile_state_tv);
        myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
        myTitleView.setTitle(R.string.chargingdetail);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        voltage_tv = (TextView) findViewById(R.id.voltage_tv);
        current_tv = (TextView) findViewById(R.id.current_tv);
        busys_tv = (TextView) findViewById(R.id.busys_tv);
        rtu_id_tv = (TextView) findViewById(R.id.rtu_id_tv);
    }

    private void iniListener() {
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Back only asks the app-wide activity manager to drop this screen, using the same TAG
            // key that was passed to putActivity.
            MyApplication.getAppManager().removeActivity(TAG);
            }
        });

    }

    private void iniDate() {
        pileNameTv.setText(name);
        pilePlace.setText(address);
    }

    private void getChargingDratail(String rtu_id) {
        RequestParams params = new RequestParams();
        params.put("type","queryStatus");
        params.put("rtu_id", rtu_id);
        params.put("phone_type", "1");
        params.put("apptype", "apptype");
        // type selects the server operation and rtu_id picks the pile; phone_type and apptype are
        // sent with fixed values, the same as in the other RecordAction.do calls.
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.1/RecordAction.do", params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-----开始充电---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));
                String onLine;
                // A null body, a parse failure or a holder without data leaves every status field
                // as the layout defined it.
                if (responseBody!=null){
                    JsonHolder holder = jsonParse(responseBody);
                    if (holder != null && holder.data != null){
                        ChargingDetailBean bean= (ChargingDetailBean) holder.data;
                        //充电桩编号
                        rtu_id_tv.setText(bean.rtu_id+"号桩");
                        //充电桩状态
                        onLine = bean.OnLine;
                        // Only the exact string "1" counts as online. Null, empty or any other
                        // value, such as "0", shows the offline text.
                        if (!StringUtil.empty(onLine) && onLine.equals("1")){
                            pileStateTv.setText("在线");
                        }else {
                            pileStateTv.setText("不在线");
                        }
                        //电压
                        voltage_tv.setText(bean.Voltage+"V");
                        //电流
                        current_tv.setText(bean.Current+"A");
                        //状态
                        busys_tv.setText(bean.busys);

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any transport or HTTP error only raises a toast; the status views are not
                // touched.
                ToastFactory.toast(ChargingDeatail.this, "服务器访问异常", "error");
            }
        });
    }
    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson builds data
     * as a ChargingDetailBean and the caller's cast holds. The body is decoded with the platform
     * default charset. Malformed JSON is caught here, toasted, and reported to the caller as null.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type dataType = new TypeToken<JsonHolder<ChargingDetailBean>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), dataType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");

        }

        return holder;
    }

}
