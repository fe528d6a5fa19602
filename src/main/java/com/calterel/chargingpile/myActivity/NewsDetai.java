/*
 * Shows one fixed web page inside the activity, with a title bar and a progress bar. onCreate
 * resolves the address through HttpConfig.url, binds the views and wires the back button, then
 * initWebView sets cookies and settings, installs the clients and makes the first load. Every load
 * goes through loadurl, which loads only when InternetUtil reports a network and first posts
 * PROGRESS_SHOW to the handler. DefaultWebChromeClient then moves the bar, posts PROGRESS_GONE at
 * 100 and copies the page title into the title bar. DefaultWebViewClient catches every navigation:
 * http links go back through loadurl, and phone, mail and document links go to other apps.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;

public class NewsDetai extends BaseActivity {
    private WebView mWebView;
    public static final String TAG = NewsDetai.class.getSimpleName();
    private ImageButton nav_back_btn;
    private String retUrl;
    public String mUrl;
    public String titleStr;
    /**
     * This field and myWebViewClient replace the default clients only if they are assigned before
     * initWebView reads them once at the end of onCreate.
     */
    public WebChromeClient myWebChromeViewClient;
    public WebViewClient myWebViewClient;
    protected ProgressBar proBar;
    private TextView nav_title_tv;
    private ProgressBar webProgress;
    private String syncCookie;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        MyApplication.getAppManager().putActivity(TAG, this);

        mUrl=HttpConfig.url("https://203.0.113.8/indecrct.html");
        initView();
        iniListener();
        // Runs after initView() because it uses mWebView, and after iniListener() so the back
        // button is wired before the first load.
        initWebView();
    }

    private void initView() {
        nav_back_btn = (ImageButton) findViewById(R.id.nav_back_btn);
        mWebView = (WebView) findViewById(R.id.web_webview);
        proBar= (ProgressBar) findViewById(R.id.web_webview_pb);
        nav_title_tv = (TextView) findViewById(R.id.nav_title_tv);
    }

    private void iniListener() {
        nav_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in the page history when there is one; removeActivity(TAG) then runs
                // in either case.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
    }


    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // createInstance has to come before CookieSyncManager.getInstance() further down. Cookies
        // are accepted, and session cookies are dropped before the load, so the page starts
        // without session cookies left from earlier visits; sync pushes that change through.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        // A wide viewport with overview mode fits the page width to the screen, and an initial
        // scale of 0 leaves the zoom to those settings.
        webSettings.setUseWideViewPort(true);
        mWebView.setInitialScale(0);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        // Runs before the clients are set and before the first load, so whatever a subclass
        // registers here is in place when the page opens.
        initJSConversation(mWebView);
        if(myWebViewClient!=null){
            mWebView.setWebViewClient(myWebViewClient);
        }else{
            mWebView.setWebViewClient(new DefaultWebViewClient());
        }
        if(myWebChromeViewClient!=null) {
            mWebView.setWebChromeClient(myWebChromeViewClient);
        }else{
            mWebView.setWebChromeClient(new DefaultWebChromeClient());
        }
        loadurl(mWebView, mUrl);
    }

    /**
     * Empty by default; a subclass overrides it to set up JavaScript on the given WebView.
     */
    public void initJSConversation(WebView mWebView) {
    }

    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }
            if (url.startsWith("http") && !url.endsWith(".docx") && !url.endsWith(".doc")
                    && !url.endsWith(".xls") && !url.endsWith(".ppt") && !url.endsWith(".text") && !url.endsWith(".wps") && !url.endsWith(".xlsx")) {
                loadurl(view, url);
            } else if (url.startsWith("mailto:")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            } else if (url.endsWith(".xls")||url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".ppt") || url.endsWith(".text") || url.endsWith(".wps") || url.endsWith(".xlsx")) {
                // documents are handed to an external viewer
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }
    }

    /**
     * Always returns false. When offline it does nothing, so the current page and the progress bar
     * stay as they are.
     */
    protected boolean loadurl(final WebView view, String url) {
        Log.i("--","url:"+url);
        if (InternetUtil.isNetWorking(this)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);

        }
        return false;
    }


    final class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            Log.i("---newProgress--","----newProgress-"+newProgress);
            proBar.setProgress(newProgress);
            // The bar is hidden only when progress reaches 100, through the handler.
            if(newProgress==100){
                handler.sendEmptyMessage(PROGRESS_GONE);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            Log.d("--title-", "TITLE="+title);
            // When StringUtil.emptyAll rejects the title, a fixed label is shown instead.
            if (!StringUtil.emptyAll(title)) {
                nav_title_tv.setText(title);
            } else {
                nav_title_tv.setText("管理端");
            }

        }

    }


    /**
     * PROGRESS_SHOW is posted by loadurl and PROGRESS_GONE by onProgressChanged at 100.
     */
    protected final int PROGRESS_GONE = 1;
    protected final int PROGRESS_SHOW = 2;
    /**
     * Built with the no-argument constructor during field setup on the UI thread, so it binds to
     * the main looper and every visibility change runs there.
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

}
