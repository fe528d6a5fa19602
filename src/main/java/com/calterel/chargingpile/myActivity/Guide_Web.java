/*
 * Web screen that asks the server which page address to show before loading it. onCreate starts a
 * getUrl POST, then binds the back button and views from the shared web layout. On success, the
 * response body is stored in the inherited mUrl; if the body is null, a fixed fallback address is
 * stored instead. iniUI is then called to show it. A failed request is only logged, so no address
 * is set.
 */
package com.calterel.chargingpile.myActivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseWebActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.myApplication.MyApplication;

import cz.msebera.android.httpclient.Header;

public class Guide_Web extends BaseWebActivity {
    public static final String TAG = Guide_Web.class.getSimpleName();
    private ImageButton nav_back_btn;
    private WebView webView;
    private ProgressBar webProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        MyApplication.getAppManager().putActivity(TAG,this);
        getGuideWeb();
        iniaUI();
        iniListener();

    }
    /**
     * Overrides initUI with no added behaviour; the base class does all the work.
     */
    @Override
    public void initUI() {

        super.initUI();

    }

    private void iniaUI() {

        // These fields are found here, but the back handler and onSuccess use the inherited
        // mWebView and mUrl, not the webView field of this class.
        nav_back_btn = (ImageButton) findViewById(R.id.nav_back_btn);
        webView = (WebView) findViewById(R.id.web_webview);
        webProgress = (ProgressBar) findViewById(R.id.web_webview_pb);
    }

    private void iniListener() {
        nav_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page when the inherited WebView has history, then removes the
                // screen through the activity manager in either case.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
    }
    private void getGuideWeb() {
        RequestParams params = new RequestParams();
        params.put("type","getUrl");
        params.put("phone_type", "1");
        params.put("apptype", "apptype");

        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.1/NoLoginOpreate.do", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-----response成功Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));
                if (responseBody !=null){//服务器请求成功
                    // The whole body text is taken as the address, without any JSON parsing.
                    mUrl =new String(responseBody);
                }else{
                    mUrl = "https://203.0.113.1/chargepileweb/index.html";
                }
                // Reached only from onSuccess, after mUrl has been set by one of the two branches
                // above.
                iniUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("-----获取失败---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));

            }
        });

    }

}
