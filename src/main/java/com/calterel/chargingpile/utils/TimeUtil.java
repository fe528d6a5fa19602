package com.calterel.chargingpile.utils;

import android.util.Log;

public class TimeUtil {

    /**
     * @return 返回当前时间 单位毫秒
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @param oldtime     单位 毫秒
     * @param currentTime 单位 毫秒
     * @return int类型 单位秒 传进来的是 毫秒数
     */
    public static int getTimeDifference(long oldtime, long currentTime) {
        // Returns 0 if either time is 0 or currentTime is not later than oldtime. Otherwise it
        // truncates to whole seconds: 2500 ms gives 2.
        int time = 0;
        Log.i("---oldTimecurrent", "-currentTime-" + currentTime + "-oldTime-" + oldtime);
        if (0 != oldtime && 0 != currentTime && currentTime > oldtime) {
            time = (int) ((currentTime - oldtime) / 1000);
        }
        return time;
    }

}
