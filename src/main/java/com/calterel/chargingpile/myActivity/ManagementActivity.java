/*
 * Hosts a WebView for the management site, using the login session saved in MyApplication.kv under
 * retUrl. onCreate splits that string into a page address (mUrl) and a session id (syncCookie).
 * initWebView then installs the id as a JSESSIONID cookie for that address, configures the WebView
 * and its clients, and loads mUrl through loadurl. loadurl shows the progress bar through handler
 * messages, and DefaultWebChromeClient hides it at 100 percent while also setting the title.
 * DefaultWebViewClient intercepts every link: http pages go back through loadurl, while dial, mail
 * and document links go to other apps through Intents.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;

public class ManagementActivity extends BaseActivity {
    public static final String TAG = ManagementActivity.class.getSimpleName();
    private ImageButton nav_back_btn;
    private TextView nav_title_tv;
    private ImageView refresh_iv;//刷新按钮
    protected ProgressBar proBar;
    private WebView mWebView;
    public String mUrl;//默认加载地址
    public String titleStr;
    /**
     * Both clients are null unless set before initWebView runs; in that case initWebView falls
     * back to the default clients defined below.
     */
    public WebChromeClient myWebChromeViewClient;
    public WebViewClient myWebViewClient;
    private String retUrl;
    private String syncCookie;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        MyApplication.getAppManager().putActivity(TAG,this);
        retUrl = MyApplication.kv.getString("retUrl", "");//得到返回的cookie地址
        if (retUrl != null){
        // Example: for a stored value "A;JSESSIONID=B", splitting on "=" gives ["A;JSESSIONID",
        // "B"], so syncCookie is "B". Splitting on ";" gives ["A", "JSESSIONID=B"], so mUrl is
        // "A". An empty stored value leaves syncCookie null and makes mUrl empty.
        String[] arrays = retUrl.split("=");
        String[] values = retUrl.split(";");
        if (arrays.length > 1) {
            syncCookie = arrays[1];
        }
        mUrl = values[0];//得到登陆地址

        }
        initView();
        iniListener();
        initWebView();
    }

    private void initView() {

        nav_back_btn = (ImageButton) findViewById(R.id.nav_back_btn);
        mWebView = (WebView) findViewById(R.id.web_webview);
        proBar = (ProgressBar) findViewById(R.id.web_webview_pb);
        nav_title_tv = (TextView) findViewById(R.id.nav_title_tv);
        refresh_iv = (ImageView) findViewById(R.id.share_iv);
        refresh_iv.setImageResource(R.drawable.selector_icon_refresh_me);
        refresh_iv.setVisibility(View.VISIBLE);
    }

    private void iniListener() {
        nav_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back walks the WebView history first and closes the screen only when there is no
                // page left to return to.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    MyApplication.getAppManager().removeActivity(TAG);
                }
            }
        });
        refresh_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the starting address, not the page currently shown.
                if (mWebView!= null && !StringUtil.empty(mUrl)){
                    loadurl(mWebView, mUrl);
                }
            }
        });
    }
    /**
     * 初始化WebView
     */
    public void initWebView() {
        WebSettings mWebSettings=mWebView.getSettings();
    /*同步Cookie*/
        CookieSyncManager.createInstance(this);
        // The cookie is set before the first loadurl, so the initial request already carries
        // JSESSIONID. Existing session cookies are removed first so that an older session is not
        // sent along.
        CookieManager cookieManager=CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(mUrl, "JSESSIONID=" + syncCookie);
        CookieSyncManager.getInstance().sync();

        mWebSettings.setJavaScriptEnabled(true);//启用js
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportZoom(true);//可以缩放
        mWebSettings.setUseWideViewPort(true);//网页自适应手机屏幕尺寸
        // A scale of 0 leaves the starting zoom to the WebView default. Together with the wide
        // viewport and overview mode, this fits the page to the screen width.
        mWebView.setInitialScale(0);//WebView开始的缩放比例
        mWebSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        mWebSettings.setDisplayZoomControls(false);//删除自带的缩放控件
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false); // 去掉WebView右边的空白
        initJSConversation(mWebView);
        if (myWebViewClient != null){
            mWebView.setWebViewClient(myWebViewClient);
        }else {
            mWebView.setWebViewClient(new DefaultWebViewClient());
        }
        if (myWebChromeViewClient != null) {
            mWebView.setWebChromeClient(myWebChromeViewClient);
        } else {
            mWebView.setWebChromeClient(new DefaultWebChromeClient());
        }
        loadurl(mWebView, mUrl);
    }

    /**
     * Empty hook; initWebView calls it after the settings are applied and before the clients are
     * attached.
     */
    public void initJSConversation(WebView mWebView) {
    }

        /**
         * 让WebView加载指定url加载
         *
         * @param view
         * @param url
         * @return
         */
    protected boolean loadurl(WebView view, String url) {
        Log.i("--","url:"+url);
        // Without a network nothing is loaded and the progress bar keeps its current state. The
        // return value is always false.
        if (InternetUtil.isNetWorking(this)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);
        }
        return false;
    }

    protected final int PROGRESS_GONE = 1, PROGRESS_SHOW = 2;
    /**
     * The progress bar's visibility changes only through these messages. loadurl sends the show
     * message, and the chrome client's progress callback sends the hide message.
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

    final class DefaultWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("---newProgress--", "----newProgress-"+newProgress);
            proBar.setProgress(newProgress);
            // Only a full 100 hides the bar; lower values just move it.
            if (newProgress == 100) {
                // 网页加载完成
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("--title-", "TITLE=" + title);
            // Falls back to a fixed heading when the page gives no usable title.
            if (!StringUtil.emptyAll(title)) {
                nav_title_tv.setText(title);
            }else {
                nav_title_tv.setText("管理端");
            }

        }

    }

    /**
     * 重写WebViewClient的部分方法
     */
    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The return value below is always true, so the WebView never follows a link by
            // itself; each link is either handled in one of these branches or ignored.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http")
                    && !(url.endsWith(".docx") || url.endsWith(".doc")
                    || url.endsWith(".xls") || url.endsWith(".ppt")
                    || url.endsWith(".text") || url.endsWith(".wps") || url
                    .endsWith(".xlsx"))) {
                // http and https links that do not end in a listed document extension are loaded
                // in place through loadurl, so the network check and the progress bar apply to
                // them too.
                loadurl(view, url);

            } else if (url.startsWith("mailto:")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(it);
            } else if (url.endsWith(".xls") || url.endsWith(".doc")
                    || url.endsWith(".docx") || url.endsWith(".ppt")
                    || url.endsWith(".text") || url.endsWith(".wps")
                    || url.endsWith(".xlsx")) {
                // Document links, including http ones excluded by the earlier branch, are passed
                // to another app with ACTION_VIEW. A link that matches no branch, such as another
                // scheme, is dropped.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        }

    }

}
