/*
 * Wraps one shared AsyncHttpClient behind a lazily created singleton so callers can send GET or
 * POST requests with a response handler. Every public get and post overload goes through
 * httpRequest, which first passes the URL through HttpConfig.url and then checks connectivity with
 * InternetUtil. With no network the handler is failed directly with status 40 and nothing is sent;
 * otherwise the shared client dispatches by method.
 */
package com.calterel.chargingpile.config;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AndroidAsyncHttpHelper {

    public static enum EResponseHandlerType {
        // 返回的数据类型
        Text,
        Json
    }

    public static enum EHttpMethod {
        GET,
        POST
    }

    private static AndroidAsyncHttpHelper instance;

    private AndroidAsyncHttpHelper() {
    }

    public static AsyncHttpClient client =
            new AsyncHttpClient();

    static {
        // AsyncHttpClient takes milliseconds, so every request made through this helper gets a
        // 60-second timeout.
        client.setTimeout(60000);
    }

    // 封装httpRequest
    public void get(final Context context, String url, AsyncHttpResponseHandler handler) {
        // The overloads without params pass null for them; both forms reach the same httpRequest
        // path.
        httpRequest(context, url, null, handler, EHttpMethod.GET);
    }

    public void get(final Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        httpRequest(context, url, params, handler, EHttpMethod.GET);
    }


    public void post(final Context context, String url, AsyncHttpResponseHandler handler) {
        httpRequest(context, url, null, handler, EHttpMethod.POST);
    }


    public void post(final Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        httpRequest(context, url, params, handler, EHttpMethod.POST);
    }

    public static AndroidAsyncHttpHelper getInstance() {
        // The outer test skips locking once the instance exists, and the inner test stops two
        // racing threads from each building one.
        if (instance == null) {
            synchronized (AndroidAsyncHttpHelper.class) {
                if (instance == null) {
                    instance = new AndroidAsyncHttpHelper();
                }
            }
        }
        return instance;
    }

    // 无网络时直接回调失败，否则按请求方式发送
    private void httpRequest(final Context context, String url, RequestParams requestParams, AsyncHttpResponseHandler handler, EHttpMethod eHttpMethod) {
        // Rewriting happens before anything else, so the client always receives the URL after
        // HttpConfig.url has had a chance to redirect it.
        url = HttpConfig.url(url);

        boolean isNetWorking = InternetUtil.isNetWorking(context);
        if (!isNetWorking) {
            // The failure is built locally with status 40, null headers and throwable, and the
            // message bytes in the platform default charset, so the caller's failure callback
            // handles being offline the same way as a server error.
            handler.sendFailureMessage(40, null, "暂无网络".getBytes(), null);
        } else {
            switch (eHttpMethod) {
                case GET:
                    client.get(context, url, requestParams, handler);
                    break;
                case POST:
                    client.post(context, url, requestParams, handler);
                    break;
            }
        }
    }


}
