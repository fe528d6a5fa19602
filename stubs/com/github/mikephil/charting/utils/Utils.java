// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的工具类。
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
