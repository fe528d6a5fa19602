// 替身(stand-in)：代替 qiangxi CheckUpdateLibrary (com.qiangxi.checkupdatelibrary) 的强制更新对话框：只有 "下载更新"，不能取消；权限经 ActivityCompat 以请求码 1 申请。
package com.qiangxi.checkupdatelibrary.dialog;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class ForceUpdateDialog extends BaseUpdateDialog {

    public ForceUpdateDialog(Activity activity) {
        super(activity);
        setCancelable(false);
    }

    @Override
    void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    public ForceUpdateDialog setAppSize(float appSize) {
        this.appSize = appSize;
        return this;
    }

    public ForceUpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public ForceUpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ForceUpdateDialog setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
        return this;
    }

    public ForceUpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public ForceUpdateDialog setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
        return this;
    }

    public ForceUpdateDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ForceUpdateDialog setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}
