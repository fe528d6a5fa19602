/*
 * Keeps the open Activities in a map keyed by a string tag, so that screens can be found, finished
 * or cleared by tag. One instance is created lazily and shared.
 */
package com.calterel.chargingpile.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity 管理器，按标签保存打开的 Activity
 */
public class ActivityTaskManager {

    private static ActivityTaskManager instance;
    /**
     * Holds at most one Activity per tag, and it is not synchronized.
     */
    private HashMap<String, Activity> activityMap = new HashMap<String, Activity>();

    private ActivityTaskManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    /**
     * 保存 Activity，同一标签下旧的被替换
     */
    public void putActivity(String tag, Activity activity) {
        activityMap.put(tag, activity);
    }

    public Activity getActivity(String tag) {
        return activityMap.get(tag);
    }

    public boolean containsName(String tag) {
        return activityMap.containsKey(tag);
    }

    /**
     * 关闭并移除标签对应的 Activity
     */
    public void removeActivity(String tag) {
        // Removing an unknown tag does nothing, and a found Activity is finished after it is
        // removed.
        Activity activity = activityMap.remove(tag);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 关闭除 tag 以外的所有 Activity
     */
    public void closeAllActivityExceptOne(String tag) {
        // 先从表里移除再 finish，finish 引起的回调改动表也无妨
        ArrayList<Activity> others = new ArrayList<Activity>();
        Iterator<Map.Entry<String, Activity>> it = activityMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Activity> entry = it.next();
            // If tag is not in the map, every Activity is finished and the map ends up empty.
            if (!entry.getKey().equals(tag)) {
                others.add(entry.getValue());
                it.remove();
            }
        }
        for (Activity activity : others) {
            activity.finish();
        }
    }
}
