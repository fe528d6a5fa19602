/*
 * Wraps one private SharedPreferences file called "chargingpile". All puts go to one editor
 * created in the constructor and stay pending until commit writes them.
 */
package com.calterel.chargingpile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，put 之后需 commit 才保存
 */
public class KV {

    private static final String FILE_NAME = "chargingpile";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public KV(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The editor is shared by every put, so a single commit saves all pending values together.
        editor = sp.edit();
    }

    public void put(String key, String value) {
        editor.putString(key, value);
    }

    public void put(String key, float value) {
        editor.putFloat(key, value);
    }

    public void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void commit() {
        // commit writes the values to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * 清空全部并保存
     */
    public void clear() {
        // This is committed at once, unlike put.
        editor.clear();
        editor.commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }
}
