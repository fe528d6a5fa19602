// 替身(stand-in)：代替 qiangxi CheckUpdateLibrary (com.qiangxi.checkupdatelibrary) 两个更新对话框的共同部分(包内可见)：
// 显示名称、版本、大小、发布时间和更新说明；"下载更新" 有存储权限时下载，否则申请权限；
// download() 在后台线程用 HttpURLConnection 把 APK 下到 filePath/fileName，显示进度，完成后打开安装界面。
package com.qiangxi.checkupdatelibrary.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

abstract class BaseUpdateDialog extends Dialog {

    final Activity activity;
    float appSize;
    String downloadUrl;
    String title;
    String appName;
    String releaseTime;
    String versionName;
    String updateDesc;
    String fileName;
    String filePath;
    boolean showProgress = true;
    int iconResId;
    LinearLayout layout;
    private TextView progressView;

    BaseUpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** 没有存储权限时申请 */
    abstract void requestPermission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        if (iconResId != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconResId);
            layout.addView(icon);
        }
        TextView titleView = addText(title != null ? title : appName);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        addText("版本：" + versionName);
        addText("大小：" + String.format(Locale.US, "%.1fM", appSize));
        addText("发布时间：" + releaseTime);
        addText(updateDesc);
        progressView = addText("");
        Button downloadBtn = new Button(activity);
        downloadBtn.setText("下载更新");
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    requestPermission();
                }
            }
        });
        layout.addView(downloadBtn);
        setContentView(layout);
    }

    private TextView addText(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        layout.addView(tv);
        return tv;
    }

    public void download() {
        File dir = new File(filePath);
        dir.mkdirs();
        final File file = new File(dir, fileName);
        final Handler handler = new Handler(Looper.getMainLooper());
        showText("开始下载", showProgress);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int shown = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // 知道总长时按百分比，否则按 K 显示
                        int step = total > 0 ? (int) (done * 100 / total) : (int) (done / 1024);
                        if (step != shown) {
                            shown = step;
                            final String text = "已下载 " + step + (total > 0 ? "%" : "K");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showText(text, showProgress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showText("下载完成", true);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showText("下载失败：" + e.getMessage(), true);
                        }
                    });
                }
            }
        }).start();
    }

    private void showText(String text, boolean show) {
        if (show && progressView != null) {
            progressView.setText(text);
        }
    }
}
