/*
 * Wraps runtime permission checks for one permission at a time.
 */
package com.calterel.chargingpile.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限申请
 */
public class PermissionHelper {

    /**
     * 已有权限返回 true；否则发起申请，结果回到 onRequestPermissionsResult(requestCode)，返回 false
     */
    public static boolean requestPermissionDialog(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so the false return only means "not granted yet". The
        // answer comes back later with the given requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * 被拒绝后能否再次提示申请（用户选了不再询问时为 false）
     */
    public static boolean twiceShowRequestPermission(Activity activity, String permission) {
        // This is false before the first request, as well as after the user has chosen not to be
        // asked again.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
