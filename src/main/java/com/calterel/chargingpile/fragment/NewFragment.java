/*
 * Shows a web page in the fragment, opened with a session cookie taken from the stored "retUrl"
 * value. onViewCreated splits that value into the page address and the session id. initUi then
 * finds the views, and initWebView sets the cookie, the settings and the clients before loading
 * through loadurl. Loading posts messages to handler, which shows and hides the progress bar.
 * Links go through DefaultWebViewClient: http pages stay in this WebView, while dial, mail and
 * listed document links go to other apps.
 */
package com.calterel.chargingpile.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calterel.chargingpile.R;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.view.MyTitleView;

/**
 * Title: NewFragment
 */
public class NewFragment extends Fragment {
    protected WebView mWebView;
    private MyTitleView newTitleView;
    public String titleStr;
    public String mUrl;
    /**
     * Read once by initWebView during onViewCreated, so it must be set before then; when it is
     * null, DefaultWebViewClient is used. myWebChromeViewClient follows the same rule.
     */
    public WebViewClient myWebViewClient;
    public WebChromeClient myWebChromeViewClient;
    private String retUrl;
    private String syncCookie;
    protected ProgressBar proBar;
    protected final int PROGRESS_GONE = 1;
    protected final int PROGRESS_SHOW = 2;
    private Activity mActivity;
    private Context context;

    public NewFragment() {
       
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // retUrl has the form "<url>;JSESSIONID=<session id>"
        retUrl = MyApplication.kv.getString("retUrl", "");
        // Example: "page;JSESSIONID=abc" split on "=" gives ["page;JSESSIONID", "abc"], so
        // syncCookie is "abc". Split on ";" it gives ["page", "JSESSIONID=abc"], so mUrl is
        // "page". An empty stored value splits to [""], which leaves syncCookie null and mUrl
        // empty.
        String[] sessionParts = retUrl.split("=");
        String[] urlParts = retUrl.split(";");
        if (sessionParts.length > 1) {
            syncCookie = sessionParts[1];
        }
        mUrl = urlParts[0];
        Log.i("------mUrl---", "-----mUrl-----" + mUrl);
        initUi(view);

    }

    /**
     * @param view
     */
    private void initUi(View view) {
        newTitleView = (MyTitleView) view.findViewById(R.id.new_mytitle);
        newTitleView.setTitle(R.string.new_fragment_title);
        mWebView = (WebView) view.findViewById(R.id.web_webview);
        proBar = (ProgressBar) view.findViewById(R.id.web_webview_pb);

        initWebView();

    }

    private void initListener() {
    }

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // Needs mActivity, which onAttach sets before onViewCreated runs.
        CookieSyncManager.createInstance(mActivity);
        CookieManager cookieManager =CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old session cookies are removed before the parsed JSESSIONID is set and synced. All of
        // this happens before loadurl, so the first request already carries the cookie.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(mUrl, "JSESSIONID=" + syncCookie);
        CookieSyncManager.getInstance().sync();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);  
		webSettings.setUseWideViewPort(true);
		mWebView.setInitialScale(0);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
        // Runs after the settings and before the clients are set; it does nothing here, but a
        // subclass can override it.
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

    public void initJSConversation(WebView mWebView) {
    }

    /**
     * Loads only when InternetUtil reports a network; otherwise nothing happens. PROGRESS_SHOW is
     * posted first, and the chrome client hides the bar at progress 100. The method always returns
     * false.
     */
    protected boolean loadurl(WebView view, String url) {
        Log.i("--", "url:" + url);
        if (InternetUtil.isNetWorking(mActivity)) {
            handler.sendEmptyMessage(PROGRESS_SHOW);
            view.loadUrl(url);
        }
        return false;
    }

    /**
     * Built while the fragment is constructed, so it posts to that thread's looper. Messages are
     * skipped if the thread is flagged as interrupted, and codes other than the two progress codes
     * are ignored.
     */
    protected Handler handler = new Handler() {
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
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startIfHandled(intent);
            } else if (url.startsWith("http") && !url.endsWith(".docx") && !url.endsWith(".doc") && !url.endsWith(".xls")
                    && !url.endsWith(".ppt") && !url.endsWith(".text") && !url.endsWith(".wps") && !url.endsWith(".xlsx")) {
                loadurl(view, url);
            } else if (url.startsWith("mailto:")) {

                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                startIfHandled(it);
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".ppt")
                    || url.endsWith(".text") || url.endsWith(".wps") || url.endsWith(".xlsx")) {
                // documents are handed to an external viewer, if the device has one
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startIfHandled(it);
            }
            // Returning true means the WebView never loads a link on its own; http pages are
            // loaded explicitly through loadurl above.
            return true;
        }

        // Hands the link to the app that takes it; on a device with none it is dropped.
        private void startIfHandled(Intent intent) {
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    final class DefaultWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("---newProgress--", "----newProgress-" + newProgress);
            proBar.setProgress(newProgress);
            // Only a value of exactly 100 hides the bar, so a load that stops short of 100 leaves
            // it showing.
            if (newProgress == 100) {
                handler.sendEmptyMessage(PROGRESS_GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("--title-", "TITLE=" + title);
            if (!StringUtil.emptyAll(title)) {
            }
        }

    }
}
