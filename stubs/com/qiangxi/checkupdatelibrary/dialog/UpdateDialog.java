// 替身(stand-in)：代替 qiangxi CheckUpdateLibrary (com.qiangxi.checkupdatelibrary) 的普通更新对话框："下载更新" 和 "以后再说"；权限经 Fragment 以请求码 0 申请。
package com.qiangxi.checkupdatelibrary.dialog;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

public class UpdateDialog extends BaseUpdateDialog {

    private final Fragment fragment;

    public UpdateDialog(Activity activity, Fragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button laterBtn = new Button(activity);
        laterBtn.setText("以后再说");
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(laterBtn);
    }

    @Override
    void requestPermission() {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    public UpdateDialog setAppSize(float appSize) {
        this.appSize = appSize;
        return this;
    }

    public UpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
        return this;
    }

    public UpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateDialog setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
        return this;
    }

    public UpdateDialog setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public UpdateDialog setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public UpdateDialog setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public UpdateDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public UpdateDialog setAppName(String appName) {
        this.appName = appName;
        return this;
    }
}
