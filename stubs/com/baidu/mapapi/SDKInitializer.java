// Stand-in for the Baidu map SDK: initialisation. The stand-ins need nothing set up, so this does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
