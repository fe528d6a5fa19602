/*
 * Shows short toasts, with a null message shown as empty text; the resource overload resolves its
 * string through the given Context, then delegates.
 */
package com.calterel.chargingpile.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框，type（success、failed、error…）只区分样式，这里都用同一种
 */
public class ToastFactory {

    public static void toast(Context context, String msg, String type) {
        Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId, String type) {
        toast(context, context.getString(resId), type);
    }
}
