/*
 * Base activity for runtime permissions: a subclass calls requestPermission and overrides
 * permissionSuccess and permissionFail. Only the permissions not yet granted are requested, and
 * results for any other request code are ignored.
 */
package com.calterel.chargingpile.login.login;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calterel.chargingpile.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请的基类
 */
public class MPermissionsActivity extends BaseActivity {

    private int mRequestCode = -1;

    // 申请权限，已全部授予时直接回调 permissionSuccess
    public void requestPermission(String[] permissions, int requestCode) {
        // Remembered so onRequestPermissionsResult can skip results for other codes; each new call
        // replaces the code stored before.
        mRequestCode = requestCode;
        List<String> needPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
            }
        }
        // When everything is already granted, permissionSuccess runs at once with no system
        // dialog.
        if (needPermissions.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != mRequestCode) {
            return;
        }
        // One denied permission reports failure and stops the loop; success needs every returned
        // result to be granted.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionFail(requestCode);
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    // 权限全部获取成功
    public void permissionSuccess(int requestCode) {
    }

    // 权限获取失败
    public void permissionFail(int requestCode) {
    }
}
