package com.calterel.chargingpile.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.PersonInfoBean;
import com.calterel.chargingpile.myActivity.RechargeAccount;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 * 我的余额：充值、提现/注销账户
 */
public class RechargeMeActivity extends BaseActivity {
    public static final String TAG = RechargeMeActivity.class.getSimpleName();
    private static final int GETMONEY_REQUEST = 103;    // 提现页返回 103 和 status
    private MyTitleView rechargeMeTitle;
    private TextView remainTv;
    private TextView statusTv;
    private Button rechargeBtn;
    private Button getMoneyBtn;
    private String cons_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_me);
        MyApplication.getAppManager().putActivity(TAG, this);
        cons_no = MyApplication.kv.getString("cons_no", "");
        iniUi();
        iniListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRemain();    // 充值或提现回来后刷新余额
    }

    private void iniUi() {
        rechargeMeTitle = (MyTitleView) findViewById(R.id.recharge_me_title);
        rechargeMeTitle.setTitle("我的余额");
        rechargeMeTitle.setLeftImageRes(R.drawable.return_btn);
        remainTv = (TextView) findViewById(R.id.recharge_me_remain_tv);
        remainTv.setText("" + MyApplication.kv.getFloat("remain_value", 0));
        statusTv = (TextView) findViewById(R.id.recharge_me_status_tv);
        rechargeBtn = (Button) findViewById(R.id.recharge_me_recharge_btn);
        getMoneyBtn = (Button) findViewById(R.id.recharge_me_getmoney_btn);
    }

    private void iniListener() {
        rechargeMeTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent payIntent = new Intent(RechargeMeActivity.this, RechargeAccount.class);
                payIntent.putExtra("titleName", "充值");
                startActivity(payIntent);
            }
        });
        getMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getMoneyIntent = new Intent(RechargeMeActivity.this, GetMoneyActivity.class);
                startActivityForResult(getMoneyIntent, GETMONEY_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GETMONEY_REQUEST && resultCode == 103 && data != null) {
            statusTv.setText("账户状态：" + data.getStringExtra("status"));
            statusTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 充值个人账户查询（余额）
     */
    private void getRemain() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "remain");
        requestParams.put("cons_no", cons_no);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, HttpConfig.BASE_URL + HttpConfig.RECHARGEUSERINFO_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--remain--------" + new String(responseBody));
                    Type objectType = new TypeToken<JsonHolder<PersonInfoBean>>() {
                    }.getType();
                    JsonHolder<PersonInfoBean> holder = new Gson().fromJson(new String(responseBody), objectType);
                    if (holder != null && "101".equals(holder.state)) {
                        if (holder.data != null && !StringUtil.empty(holder.data.remain_value)) {
                            remainTv.setText(holder.data.remain_value);
                            MyApplication.kv.put("remain_value", Float.parseFloat(holder.data.remain_value));
                            MyApplication.kv.commit();
                        }
                    } else if (holder != null) {
                        ToastFactory.toast(RechargeMeActivity.this, holder.msg, "failed");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastFactory.toast(RechargeMeActivity.this, "服务器访问异常", "error");
            }
        });
    }

}
