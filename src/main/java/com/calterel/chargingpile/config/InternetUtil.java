/*
 * Returns true only when ConnectivityManager reports an active network that is connected; having
 * no active network counts as offline.
 */
package com.calterel.chargingpile.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class InternetUtil {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetWorking(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
