/*
 * Receives the WeChat SDK's payment result through handleIntent and acts on it in onResp. On
 * success it posts the stored order details to the backend and closes only after the backend
 * replies. On cancel or failure it shows a toast and closes at once. The API object is created in
 * onCreate with the app id read from MyApplication.kv, and onNewIntent reuses it for a result
 * delivered to the same instance. Every path through onResp ends in finish, either directly or
 * inside one of the HTTP callbacks.
 */
package com.calterel.chargingpile.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.ToastFactory;

import cz.msebera.android.httpclient.Header;

/**
 * 微信支付结果：支付成功后通知后台入账
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from the shared store, so it has to be saved there before a payment
        // result arrives.
        api = WXAPIFactory.createWXAPI(this, MyApplication.kv.getString("wx_appid", ""));
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() on the newest delivery before handleIntent dispatches that
        // delivery to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "---onPayFinish, errCode---" + resp.errCode);
        // Responses of any other type skip the toasts and go straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                upPayResult();    // 后台应答后关闭
                // Returning early keeps the screen alive until the HTTP callbacks finish it.
                return;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastFactory.toast(this, "支付已取消", "");
            } else {
                ToastFactory.toast(this, "支付失败", "failed");
            }
        }
        finish();
    }

    /**
     * 微信支付成功反馈后台
     */
    private void upPayResult() {
        // The order is identified only by values saved earlier in MyApplication.kv, namely cons_no
        // and wx_order_id; phone_type is always sent as "1".
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", HttpConfig.WXPAY_RESULT);
        requestParams.put("cons_no", MyApplication.kv.getString("cons_no", ""));
        requestParams.put("order_id", MyApplication.kv.getString("wx_order_id", ""));
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        // The handler is created on the main thread, so loopj delivers its callbacks there, which
        // is why they can toast and finish directly.
        AndroidAsyncHttpHelper.getInstance().post(this, HttpConfig.BASE_URL + HttpConfig.WEIXINPAYRESULT, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body skips parsing, but the screen still finishes.
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--wxpay--------" + new String(responseBody));
                    // Gson returns null for an empty body, and the check that follows covers that
                    // case.
                    JsonHolder holder = new Gson().fromJson(new String(responseBody), JsonHolder.class);
                    if (holder != null) {
                        // The toast shows the server's msg text; a state of "101" selects the
                        // "success" type and any other value selects "failed".
                        ToastFactory.toast(WXPayEntryActivity.this, holder.msg, "101".equals(holder.state) ? "success" : "failed");
                    }
                }
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any loopj failure, such as a non-2xx status or no connection, shows one generic
                // toast and closes the screen.
                ToastFactory.toast(WXPayEntryActivity.this, "服务器访问异常", "error");
                finish();
            }
        });
    }

}
