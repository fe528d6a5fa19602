/*
 * Recharges the user's account. It shows the balance and loads a list of recharge amounts, each
 * with the amount credited, into a single-choice list. When the user pays, the chosen option
 * becomes an order id and a prepay order is fetched. That order's fields are then passed to the
 * WeChat open SDK to start payment. discountList and moneyList are filled together, so the list
 * row the user taps indexes the matching DiscountMoneyBean. The static getRemain is also used by
 * RechargeMeActivity to refresh its balance.
 */
package com.calterel.chargingpile.myActivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.javabean.DiscountMoneyBean;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.PersonInfoBean;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;
import com.calterel.chargingpile.wxapi.LZApi;
import com.calterel.chargingpile.wxapi.PrePayModel;

import cz.msebera.android.httpclient.Header;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 账户充值：余额、充值金额（优惠）、微信支付
 */
public class RechargeAccount extends BaseActivity {
    public static final String TAG = RechargeAccount.class.getSimpleName();
    private MyTitleView rechargeTitle;
    private TextView remainTv;
    private ListView moneyLv;
    private Button wxpayBtn;
    /**
     * Read once in onCreate from local storage, with "" if absent, and used as the first part of
     * every order id.
     */
    private String cons_no;
    /**
     * Holds the beans behind the list rows. It is kept index-aligned with moneyList, so a list
     * position selects the bean to pay for.
     */
    private ArrayList<DiscountMoneyBean> discountList = new ArrayList<DiscountMoneyBean>();
    /**
     * Holds the display strings backing moneyAdapter, one per entry in discountList.
     */
    private ArrayList<String> moneyList = new ArrayList<String>();
    private ArrayAdapter<String> moneyAdapter;
    /**
     * Starts at -1 so that paying before any row is tapped is rejected by the range check.
     */
    private int selected = -1;    // 选中的充值金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_account);
        MyApplication.getAppManager().putActivity(TAG, this);
        cons_no = MyApplication.kv.getString("cons_no", "");
        iniUi();
        iniListener();
        // The list stays empty until this asynchronous request succeeds.
        getDiscount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getRemain(this, remainTv);    // 支付回来后刷新余额
    }

    private void iniUi() {
        rechargeTitle = (MyTitleView) findViewById(R.id.recharge_account_title);
        // The title comes from the "titleName" extra, and is null if the caller did not set it.
        rechargeTitle.setTitle(getIntent().getStringExtra("titleName"));
        rechargeTitle.setLeftImageRes(R.drawable.return_btn);
        remainTv = (TextView) findViewById(R.id.recharge_remain_tv);
        remainTv.setText(MyApplication.kv.getFloat("remain_value", 0) + "元");
        moneyLv = (ListView) findViewById(R.id.recharge_money_lv);
        // The single-choice row layout draws the radio mark. The adapter reads moneyList directly,
        // so changes to that list only show after notifyDataSetChanged.
        moneyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, moneyList);
        moneyLv.setAdapter(moneyAdapter);
        wxpayBtn = (Button) findViewById(R.id.recharge_wxpay_btn);
    }

    private void iniListener() {
        rechargeTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        moneyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
            }
        });
        wxpayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound also covers a list that was cleared or shrank after a row was
                // chosen.
                if (selected < 0 || selected >= discountList.size()) {
                    ToastFactory.toast(RechargeAccount.this, "请选择充值金额", "");
                } else {
                    DiscountMoneyBean bean = discountList.get(selected);
                    // For example, cons_no "A1" and an entry with real_value 100 and dz_value 110
                    // at time t give "A1_100_110_t". The millisecond timestamp keeps repeated
                    // payments for the same amount distinct.
                    getPrepay(cons_no + "_" + bean.real_value + "_" + bean.dz_value + "_" + System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * 充值个人账户查询（余额），显示在 remainTv 并保存
     */
    public static void getRemain(final Activity activity, final TextView remainTv) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "remain");
        // The account key comes straight from local storage, so an empty cons_no is still sent as
        // "".
        requestParams.put("cons_no", MyApplication.kv.getString("cons_no", ""));
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        // The response arrives asynchronously. The result is written into the caller's TextView,
        // and the caller is also used as the context for any toast.
        AndroidAsyncHttpHelper.getInstance().post(activity, HttpConfig.BASE_URL + HttpConfig.RECHARGEUSERINFO_URL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--remain--------" + new String(responseBody));
                    Type objectType = new TypeToken<JsonHolder<PersonInfoBean>>() {
                    }.getType();
                    JsonHolder<PersonInfoBean> holder = new Gson().fromJson(new String(responseBody), objectType);
                    // Only state "101" counts as success. Any other state shows the server's msg,
                    // while a null body or an unparsable reply shows nothing.
                    if (holder != null && "101".equals(holder.state)) {
                        // A missing or empty remain_value leaves both the text and the saved value
                        // unchanged.
                        if (holder.data != null && !StringUtil.empty(holder.data.remain_value)) {
                            remainTv.setText(holder.data.remain_value + "元");
                            // The saved value must parse as a float. It becomes the cached balance
                            // that both screens show before the next refresh.
                            MyApplication.kv.put("remain_value", Float.parseFloat(holder.data.remain_value));
                            MyApplication.kv.commit();
                        }
                    } else if (holder != null) {
                        ToastFactory.toast(activity, holder.msg, "failed");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors only show a toast, and the previous balance stays on
                // screen.
                ToastFactory.toast(activity, "服务器访问异常", "error");
            }
        });
    }

    /**
     * 充值金额及优惠
     */
    private void getDiscount() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "discount");
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, HttpConfig.BASE_URL + HttpConfig.DISCOUNRURL, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--discount--------" + new String(responseBody));
                    Type objectType = new TypeToken<JsonHolder<ArrayList<DiscountMoneyBean>>>() {
                    }.getType();
                    JsonHolder<ArrayList<DiscountMoneyBean>> holder = new Gson().fromJson(new String(responseBody), objectType);
                    if (holder != null && "101".equals(holder.state) && holder.data != null) {
                        // Both lists are cleared before refilling, so a repeated load cannot
                        // duplicate rows or break the index pairing.
                        discountList.clear();
                        moneyList.clear();
                        for (DiscountMoneyBean bean : holder.data) {
                            discountList.add(bean);
                            // For example, real_value 100 and dz_value 110 show as "充100元
                            // 到账110元".
                            moneyList.add("充" + bean.real_value + "元  到账" + bean.dz_value + "元");
                        }
                        // The adapter is notified only after both lists are filled, so the
                        // ListView never sees them half-built.
                        moneyAdapter.notifyDataSetChanged();
                    } else if (holder != null) {
                        ToastFactory.toast(RechargeAccount.this, holder.msg, "failed");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastFactory.toast(RechargeAccount.this, "服务器访问异常", "error");
            }
        });
    }

    /**
     * 取预支付订单后调起微信支付；订单号和 appid 存起来给 WXPayEntryActivity
     */
    private void getPrepay(final String orderID) {
        // The order id is saved before the request is made, so it is stored even if the prepay
        // call fails.
        MyApplication.kv.put("wx_order_id", orderID);
        MyApplication.kv.commit();
        String endpoint = HttpConfig.url(HttpConfig.BASE_URL);
        // This drops exactly one trailing character, so HttpConfig.url must return a non-empty
        // string.
        endpoint = endpoint.substring(0, endpoint.length() - 1);    // 去掉末尾的 /
        // A new Retrofit RestAdapter and LZApi proxy are built on every payment.
        LZApi lzApi = new RestAdapter.Builder().setEndpoint(endpoint).build().create(LZApi.class);
        lzApi.getPrepay(orderID, new Callback<PrePayModel>() {
            @Override
            public void success(PrePayModel prePayModel, Response response) {
                // The appid is saved before the install check, so it is stored even if payment
                // cannot start.
                MyApplication.kv.put("wx_appid", prePayModel.appid);
                MyApplication.kv.commit();
                // The API must be registered with the same appid before any request is sent.
                IWXAPI api = WXAPIFactory.createWXAPI(RechargeAccount.this, prePayModel.appid);
                api.registerApp(prePayModel.appid);
                // Without the app installed, the flow stops here with a toast, and no payment
                // request is sent.
                if (!api.isWXAppInstalled()) {
                    ToastFactory.toast(RechargeAccount.this, "未安装微信，无法支付", "failed");
                    return;
                }
                // Each PayReq field is copied from the prepay reply as is, including the
                // server-computed sign.
                PayReq req = new PayReq();
                req.appId = prePayModel.appid;
                req.partnerId = prePayModel.partnerid;
                req.prepayId = prePayModel.prepayid;
                req.packageValue = prePayModel.packageValue;
                req.nonceStr = prePayModel.noncestr;
                req.timeStamp = prePayModel.timestamp;
                req.sign = prePayModel.sign;
                // The outcome is not reported to this callback, and the balance is refreshed by
                // onResume when the user returns.
                api.sendReq(req);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("-----prepay失败---", "--" + error.getMessage());
                ToastFactory.toast(RechargeAccount.this, "服务器访问异常", "error");
            }
        });
    }

}
