/*
 * Base class for web screens. A subclass sets mUrl, and optionally its own clients, then calls
 * iniUI, which finds the views, wires the back button and runs initWebView. initWebView clears
 * session cookies, configures the WebView, installs the subclass's clients or the defaults, and
 * loads mUrl through loadurl. loadurl loads only while a network is connected and passes the
 * address through HttpConfig.url. The default chrome client drives proBar and the title bar, with
 * visibility changed through messages to handler. The default view client keeps http pages inside
 * the WebView and sends dial, mail and document links to other apps.
 */
package com.calterel.chargingpile.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;

/**
 * 网页基类：布局 activity_base_web，子类给 mUrl 赋值后调用 iniUI() 加载网页
 */
public class BaseWebActivity extends BaseActivity {

    private ImageButton nav_back_btn;
    private TextView nav_title_tv;//标题
    protected WebView mWebView;
    protected ProgressBar proBar;

    public String mUrl;//加载地址
    /**
     * These clients and mUrl are read once in initWebView, so a subclass must set them before
     * calling iniUI.
     */
    public WebViewClient myWebViewClient;
    public WebChromeClient myWebChromeViewClient;

    /**
     * Message codes for handler: GONE hides proBar and SHOW displays it.
     */
    protected final int PROGRESS_GONE = 1;
    protected final int PROGRESS_SHOW = 2;
    /**
     * Created without a looper argument, so it is bound to the thread that constructs the activity
     * and runs the visibility changes there.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case PROGRESS_GONE:
                        proBar.setVisibility(View.GONE);
                        break;
                    case PROGRESS_SHOW:
                        proBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 查找 activity_base_web 的控件，设置 WebView 并加载 mUrl（需在 setContentView 之后调用）
     */
    protected void iniUI() {
        nav_back_btn = (ImageButton) findViewById(R.id.nav_back_btn);
        mWebView = (WebView) findViewById(R.id.web_webview);
        proBar = (ProgressBar) findViewById(R.id.web_webview_pb);
        nav_title_tv = (TextView) findViewById(R.id.nav_title_tv);

        nav_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through WebView history first and closes the screen only when no page
                // is left. It closes by the runtime subclass's simple name, so a subclass must be
                // registered in the app manager under that name.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    MyApplication.getAppManager().removeActivity(BaseWebActivity.this.getClass().getSimpleName());
                }
            }
        });
        initWebView();
    }

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // The sync manager instance must exist before sync is called; removing session cookies
        // means each web screen starts without session cookies from earlier pages.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();//移除
        CookieSyncManager.getInstance().sync();

        webSettings.setJavaScriptEnabled(true); //启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setUseWideViewPort(true); //自适应屏幕
        // Scale 0 keeps the WebView's default scaling, which together with the wide viewport and
        // overview mode fits the page to the screen width.
        mWebView.setInitialScale(0);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);

        //实现和js交互的回调方法
        initJSConversation(mWebView);

        // A subclass client replaces the default one entirely, so it then takes over the progress
        // bar, the title or link handling itself.
        if (myWebViewClient != null) {
            mWebView.setWebViewClient(myWebViewClient);
        } else {
            mWebView.setWebViewClient(new DefaultWebViewClient());
        }
        if (myWebChromeViewClient != null) {
            mWebView.setWebChromeClient(myWebChromeViewClient);
        } else {
            mWebView.setWebChromeClient(new DefaultWebChromeClient());
        }
        loadurl(mWebView, mUrl);
    }

    //实现和js交互的回调方法
    public void initJSConversation(WebView mWebView) {
    }

    /**
     * 有网络时加载，代码中的服务器地址经 HttpConfig.url 换成设置的服务器
     */
    protected boolean loadurl(WebView view, String url) {
        Log.i("--", "url:" + url);
        // Offline, nothing is loaded and no progress message is posted; the method returns false
        // in every case.
        if (InternetUtil.isNetWorking(this)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(HttpConfig.url(url));
        }
        return false;
    }

    final class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, and only 100 posts the message that hides the bar.
            proBar.setProgress(newProgress);
            if (newProgress == 100) {
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title that StringUtil.emptyAll rejects leaves the current title text in place.
            if (!StringUtil.emptyAll(title)) {
                nav_title_tv.setText(title);
            }
        }
    }

    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                //跳转拔打电话界面
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else if (url.startsWith("http") && !url.endsWith(".docx") && !url.endsWith(".doc") && !url.endsWith(".xls") && !url.endsWith(".ppt") && !url.endsWith(".text") && !url.endsWith(".wps") && !url.endsWith(".xlsx")) {
                loadurl(view, url);
            } else if (url.startsWith("mailto:")) {
                //跳转邮箱界面
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".ppt") || url.endsWith(".text") || url.endsWith(".wps") || url.endsWith(".xlsx")) {
                //文档交给其他应用打开
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true stops the WebView from navigating on its own, so every link is either
            // loaded again through loadurl, handed to an intent, or does nothing.
            return true;
        }
    }

}
