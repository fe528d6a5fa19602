/*
 * Shows a web page inside a WebView, taking its address from the "cur_url" intent extra, with a
 * progress bar and a title taken from the page. onCreate registers the activity with the app-wide
 * manager, binds the views and the back listener, then initWebView sets cookies and settings,
 * exposes JSInterface to scripts, installs the web and chrome clients, and loads the address.
 * Every load goes through loadurl, which posts PROGRESS_SHOW to the handler. The chrome client
 * later hides the bar when progress reaches 100. DefaultWebViewClient sends phone, mail and
 * office-document links to other apps and keeps other http links inside the view.
 */
package com.calterel.chargingpile.myActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;

/**
 * 网页展示UI
 */
public class WebDetailActivity extends BaseActivity {

    /**
     * Key under which this activity is stored in and removed from the app-wide activity manager.
     */
    public static final String TAG = WebDetailActivity.class.getSimpleName();
    private ImageButton nav_back_btn;
    private ImageView leftimage;//返回
    private WebView mWebView;
    private ProgressBar webProgress;
    private TextView nav_title_tv;//标题

    public String mUrl;
    public String titleStr;
    /**
     * Read only once, in initWebView. A non-null client assigned before onCreate reaches that call
     * replaces the matching default client.
     */
    public WebViewClient myWebViewClient;
    public WebChromeClient myWebChromeViewClient;
    private String retUrl;
    private String syncCookie;
    /**
     * Message codes understood by handler; both are sent with sendEmptyMessage.
     */
    protected final int PROGRESS_GONE = 1;
    protected final int PROGRESS_SHOW = 2;
    protected ProgressBar proBar;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper, and visibility
     * changes posted from loadurl and onProgressChanged run there. A message is ignored when the
     * handling thread has been interrupted.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);

        MyApplication.getAppManager().putActivity(TAG, this);
        // No default is applied, so whatever the extra holds is what loadurl receives.
        mUrl = getIntent().getStringExtra("cur_url");

        // initView must run first, because the listener and the web setup both use the views it
        // binds.
        initView();
        iniListener();
        initWebView();
    }

    private void initView() {
        leftimage=(ImageView)findViewById(R.id.left_image);
        mWebView = (WebView) findViewById(R.id.web_webview);
        proBar = (ProgressBar) findViewById(R.id.web_webview_pb);
        nav_title_tv = (TextView) findViewById(R.id.title_tv);
        leftimage.setImageResource(R.drawable.return_btn);

    }

    private void iniListener() {
        leftimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through page history only when there is some. The manager's
                // removeActivity call runs in both cases.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

    }

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // The sync manager is created here so that getInstance a few steps later returns it.
        // Removing session cookies means each opening starts without session-only cookies left
        // from earlier pages.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();//移除
        CookieSyncManager.getInstance().sync();

        webSettings.setJavaScriptEnabled(true); //启用js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//不用截取就可得到新窗口
        webSettings.setSupportZoom(true); //支持缩放
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        // A scale of 0 leaves zoom to the WebView, which, with the wide viewport and overview mode
        // set here, fits the page to the screen width.
        mWebView.setInitialScale(0);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // 第一个参数就是打包的类，第二个参数是类的在js里面的代号
        mWebView.addJavascriptInterface(new JSInterface(), "phonemethod");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //支持内容重新布局
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//不延伸
        mWebView.setVerticalScrollBarEnabled(false);   //不滚动

        //实现和js交互的回调方法
        initJSConversation(mWebView);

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
     * When InternetUtil reports no network, nothing is loaded and the bar is not shown. The result
     * is always false, and no caller here uses it.
     */
    protected boolean loadurl(WebView view, String url) {
        Log.i("--", "url:" + url);
        if (InternetUtil.isNetWorking(this)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);
        }
        return false;
    }

    class JSInterface {
        @JavascriptInterface
        public void callphoneMethod(String isfinish, String msg) {
            Log.i("----", "----" + msg + isfinish);
            // Only the exact string "1" closes the page and shows msg with the "success" flag.
            // Null, empty or any other value just shows msg.
            if (!StringUtil.empty(isfinish) && (isfinish.equals("1"))) {
                finish();
                ToastFactory.toast(WebDetailActivity.this, msg, "success");
            } else {
                ToastFactory.toast(WebDetailActivity.this, msg, "");
            }
        }

    }

    final class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("---newProgress--", "----newProgress-" + newProgress);
            proBar.setProgress(newProgress);
            // The bar stays visible until a load reports 100, and only then is PROGRESS_GONE
            // posted.
            if (newProgress == 100) {
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("--title-", "TITLE=" + title);
            // A blank or missing page title falls back to a fixed default title.
            if (!StringUtil.emptyAll(title)) {
                nav_title_tv.setText(title);
            } else {
                nav_title_tv.setText("管理端");
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            ToastFactory.toast(WebDetailActivity.this, message, "");
            result.confirm();
            return true;
        }

    }

    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                //跳转拔打电话界面
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http") && !url.endsWith(".docx") && !url.endsWith(".doc") && !url.endsWith(".xls") && !url.endsWith(".ppt") && !url.endsWith(".text") && !url.endsWith(".wps") && !url.endsWith(".xlsx")) {
                loadurl(view, url);
            } else if (url.startsWith("mailto:")) {
                //跳转邮箱界面
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);// 内部在解析到Intent.ACTION_SENDTO后，会调用系统的发送邮件模块。
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".ppt") || url.endsWith(".text") || url.endsWith(".wps") || url.endsWith(".xlsx")) {
                //文档交给其他应用打开
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

    }

}
