/*
 * Reads a QR code from camera preview frames and opens either the charging-payment screen or the
 * problem-feedback screen with the pile numbers it parsed. The camera opens in onResume, after the
 * permission check, and is released in onPause, while hasSurface follows the SurfaceView's
 * lifecycle. Preview starts only once both the camera and the surface exist: whichever of
 * openCamera or surfaceCreated comes second calls startPreview. Each frame is decoded with ZXing
 * until one code parses; scanned then blocks any further decoding. The problemfeedback extra
 * chooses the target screen and whether this screen closes at once.
 */
package com.calterel.chargingpile.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.myActivity.PayChargingActivity;
import com.calterel.chargingpile.myActivity.ProblemFeedbackActivity;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.MyTitleView;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧中识别充电桩二维码（主桩号-枪号）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String TAG = CaptureActivity.class.getSimpleName();
    private MyTitleView captureTitle;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * Set and cleared by the surface callbacks; openCamera reads it to decide whether preview can
     * start now.
     */
    private boolean hasSurface;
    private boolean scanned;    // 已识别，不再解码
    private String rtu_id;    // 收藏的桩进入时已知的主桩号
    private String problemfeedback;
    private String wrongText;    // 上次提示过的非充电桩二维码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        MyApplication.getAppManager().putActivity(TAG, this);
        // rtu_id is absent when the screen is not opened from a saved pile; in that case a code is
        // accepted only if it contains a '-'.
        rtu_id = getIntent().getStringExtra("rtu_id");
        problemfeedback = getIntent().getStringExtra("problemfeedback");

        captureTitle = (MyTitleView) findViewById(R.id.capture_title);
        captureTitle.setTitle("扫一扫");
        captureTitle.setLeftImageRes(R.drawable.return_btn);
        captureTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.capture_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume, so coming back to this screen (for example from the pay screen)
        // scans again.
        scanned = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which either opens the camera or
            // closes this screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, HttpConfig.ZXINGTAG);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so it is not held while this screen is in
        // the background.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == HttpConfig.ZXINGTAG) {
            // An empty grantResults, as when the request is cancelled, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastFactory.toast(this, "没有相机权限，无法扫描", "failed");
                MyApplication.getAppManager().removeActivity(TAG);
            }
        }
    }

    private void openCamera() {
        // Returns early so a second call, from onResume or from the permission result, does not
        // open the camera twice.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera cannot be opened; both cases end at the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.i(TAG, "---open camera---" + e.getMessage());
        }
        if (camera == null) {
            ToastFactory.toast(this, "无法打开相机", "failed");
            return;
        }
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            // Turns only the on-screen preview 90 degrees for portrait; the frames given to
            // onPreviewFrame are not rotated, so decoding uses the sensor's own width and height.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            Log.i(TAG, "---preview---" + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; the camera keeps running until onPause closes it.
        hasSurface = false;
    }

    /**
     * 预览帧（NV21）解码，尺寸取相机的预览尺寸
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Checks the field rather than the parameter, because closeCamera sets the field to null
        // and a frame that arrives late must be ignored.
        if (scanned || data == null || this.camera == null) {
            return;
        }
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // NV21 stores width*height luminance bytes first, which is what this source reads; the
        // crop covers the whole frame and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleResult(result.getText());
        } catch (ReaderException e) {
            // 本帧没有二维码，等下一帧
        }
    }

    /**
     * 二维码内容为 主桩号-枪号；只有枪号时用收藏带来的主桩号
     */
    private void handleResult(String text) {
        // Splits at the last '-'. Examples: "A100-2" gives A100 and 2, "A-1-2" gives A-1 and 2,
        // and "2" keeps rtu_id with number 2. "-2" has its dash at index 0, so it stays whole as
        // the number.
        String pile_identification = rtu_id;
        String pile_number = text.trim();
        int index = pile_number.lastIndexOf('-');
        if (index > 0) {
            pile_identification = pile_number.substring(0, index);
            pile_number = pile_number.substring(index + 1);
        }
        // Example: with no rtu_id, the code "2" or "A100-" leaves one part empty and is rejected.
        if (StringUtil.empty(pile_identification) || StringUtil.empty(pile_number)) {
            // Every frame that shows the same code reaches this point, so the toast appears only
            // once for each different wrong text.
            if (!text.equals(wrongText)) {
                wrongText = text;
                ToastFactory.toast(this, "不是充电桩的二维码", "failed");
            }
            return;
        }
        // Set before startActivity, so frames still arriving cannot open a second screen.
        scanned = true;
        Intent intent = new Intent(this, StringUtil.empty(problemfeedback) ? PayChargingActivity.class : ProblemFeedbackActivity.class);
        intent.putExtra("pile_identification", pile_identification);
        intent.putExtra("pile_number", pile_number);
        startActivity(intent);
        if (!StringUtil.empty(problemfeedback)) {
            // 充电页开始充电后才移除本页，问题反馈页则现在移除
            MyApplication.getAppManager().removeActivity(TAG);
        }
    }

}
