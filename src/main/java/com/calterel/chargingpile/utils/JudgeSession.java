/*
 * Holds one static method whose empty body returns at once for any arguments.
 */
package com.calterel.chargingpile.utils;

import android.app.Activity;
import android.content.Context;

public class JudgeSession {
    public static void judgeSession(Context mContext, final Activity mActivity, final Activity currentActivity) {
    }
}
