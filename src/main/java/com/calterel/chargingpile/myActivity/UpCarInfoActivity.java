/*
 * Collects a vehicle's type, battery type, battery capacity, voltage, brand, model and an optional
 * photo, then posts them as one multipart request. The request inserts a new record, or updates an
 * existing one when an "id" extra arrives, in which case the form is prefilled from the intent
 * extras. The photo path is kept in mcurrentUri, which is set by camera file creation or by the
 * picker result, survives activity recreation through the saved-instance bundle, and is re-encoded
 * to a PNG copy just before sending. Picking a photo first needs storage and camera permission;
 * once granted, the action sheet routes to the camera or to a single-select picker. A success
 * reply deletes the uploaded copy, posts an EventBus event and closes the screen, while a
 * login-expired reply opens the login screen.
 */
package com.calterel.chargingpile.myActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.login.login.LoginActivty;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.Bimp;
import com.calterel.chargingpile.utils.FileUtil;
import com.calterel.chargingpile.utils.ImageDisplayOptionFactory;
import com.calterel.chargingpile.utils.PermissionHelper;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleViewRightTextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传车辆信息
 */

public class UpCarInfoActivity extends BaseActivity implements OnItemClickListener {

    /**
     * Also the key under which the app manager registers this activity and later removes it.
     */
    public static final String TAG = UpCarInfoActivity.class.getSimpleName();
    private MyTitleViewRightTextView my_mytitle;
    private RadioGroup radio_group;//车类型选择
    private RadioGroup battery_radio_group;//电池类型
    /**
     * Sent as car_type. The radio listener sets it to "0", "1" or "2", and the default "0" applies
     * until a radio is checked.
     */
    private String carType = "0";
    /**
     * Sent as power_type. The battery radio listener sets it to "0" or "1", and the default "0"
     * applies until a radio is checked.
     */
    private String batteryType = "0";
    private EditText batterycapacity_et;//电池容量
    private EditText batteryvoltage_et;//电池电压
    private EditText brand_et;//品牌
    private EditText model_et;//型号
    private ImageButton addimg_btn;//添加图片

    private RadioButton electric_bicycle_btn;//自行车
    private RadioButton low_electric_car_btn;//低速电动车
    private RadioButton electric_car_btn;//电动汽车

    private RadioButton qiansuan_btn;//铅酸
    private RadioButton lidian_btn;//锂电

    private LoadingDialog loadingDialog;

    private AlertView alertView;
    /**
     * Index 0 starts the camera and index 1 the album picker, matching the positions handled in
     * onItemClick.
     */
    private String[] photoType = {"拍照", "从手机相册中选择"};

    /**
     * Absolute path of the current photo, set by createImageFile before a capture or by the picker
     * result. On send it is replaced by the PNG copy's path, or by "" if re-saving fails; an empty
     * value means no image is attached.
     */
    private String mcurrentUri;

    /**
     * Handed to the picker as its preselected paths. Nothing in this class adds to it, so the
     * picker always opens with no selection.
     */
    private ArrayList<String> fileList = new ArrayList<>();

    private String cons_no;
    /**
     * Sent as the request "type". It becomes "update" in onCreate when an id extra is present.
     */
    private String type = "insert";//update
    private String id = "";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_THUMB_FINAL);
    private String imgname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_car_info);
        MyApplication.getAppManager().putActivity(TAG, this);
        // Customer number from the app key-value store, or "" if it is absent; sent to the server
        // as cons_id.
        cons_no = MyApplication.kv.getString("cons_no", "");
        // Restoring matters because the REQUEST_TAKE_PHOTO branch of onActivityResult shows
        // mcurrentUri and reads no path from the result intent.
        if (savedInstanceState != null) {    //拍照时页面被回收，恢复照片路径
            mcurrentUri = savedInstanceState.getString("mcurrentUri");
        }
        Intent intent = getIntent();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("正在上传中");

        // The activity is both the context and the item listener, so a choice arrives at
        // onItemClick with its index into photoType.
        alertView = new AlertView("请选择类型", null, "取消", null, photoType, this, AlertView.Style.ActionSheet, this);

        // Views must be bound before listeners attach and before the prefill below uses them.
        iniUi();
        iniListener();

        id = intent.getStringExtra("id");
        //修改信息
        if (!StringUtil.empty(id)) {
            // Prefill runs after iniListener, so each setChecked below fires the radio listeners
            // and syncs carType and batteryType. For example, car_type "1" checks the low-speed
            // button, and carType becomes "1".
            type = "update";
            String brand = intent.getStringExtra("brand");
            String car_num = intent.getStringExtra("car_num");
            String car_type = intent.getStringExtra("car_type");// 0 表示两轮电动车，1表示低速电动车，2表示汽车
            String image_url = intent.getStringExtra("image_url");
            String power_cap = intent.getStringExtra("power_cap");
            String power_type = intent.getStringExtra("power_type");//0代表铅酸电池，1代表锂电
            String power_vol = intent.getStringExtra("power_vol");
            if (!StringUtil.empty(brand)) {
                brand_et.setText(brand);
            }
            if (!StringUtil.empty(car_num)) {
                model_et.setText(car_num);
            }
            // Any value other than "0" or "1", including "2", selects the car button.
            if (!StringUtil.empty(car_type)) {
                if (car_type.equals("0")) {
                    electric_bicycle_btn.setChecked(true);
                } else if (car_type.equals("1")) {
                    low_electric_car_btn.setChecked(true);
                } else {
                    electric_car_btn.setChecked(true);
                }
            }
            // The existing image is only displayed and mcurrentUri stays unset. Sending again
            // without a new photo therefore attaches no file and sends image_url as "".
            if (!StringUtil.empty(image_url)) {
                imageLoader.displayImage(image_url, addimg_btn, option);
            }
            if (!StringUtil.empty(power_cap)) {
                batterycapacity_et.setText(power_cap);
            }
            // Any power_type other than "0" selects lithium.
            if (!StringUtil.empty(power_type)) {
                if (power_type.equals("0")) {
                    qiansuan_btn.setChecked(true);
                } else {
                    lidian_btn.setChecked(true);
                }
            }
            if (!StringUtil.empty(power_vol)) {
                batteryvoltage_et.setText(power_vol);
            }
        }
    }

    private void iniUi() {
        my_mytitle = (MyTitleViewRightTextView) findViewById(R.id.my_mytitle);
        my_mytitle.setTitle("车辆信息");
        my_mytitle.setLeftImageRes(R.drawable.return_btn);
        my_mytitle.setRightTitle("发送");
        my_mytitle.setRightTextVisibility(View.VISIBLE);
        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        battery_radio_group = (RadioGroup) findViewById(R.id.battery_radio_group);
        batterycapacity_et = (EditText) findViewById(R.id.batterycapacity_et);
        batteryvoltage_et = (EditText) findViewById(R.id.batteryvoltage_et);
        brand_et = (EditText) findViewById(R.id.brand_et);
        model_et = (EditText) findViewById(R.id.model_et);
        addimg_btn = (ImageButton) findViewById(R.id.addimg_btn);

        electric_bicycle_btn = (RadioButton) findViewById(R.id.electric_bicycle_btn);
        low_electric_car_btn = (RadioButton) findViewById(R.id.low_electric_car_btn);
        electric_car_btn = (RadioButton) findViewById(R.id.electric_car_btn);

        qiansuan_btn = (RadioButton) findViewById(R.id.qiansuan_btn);
        lidian_btn = (RadioButton) findViewById(R.id.lidian_btn);

    }

    private void iniListener() {
        // The back arrow removes this activity through the app manager, using TAG as the key.
        my_mytitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // An ID not listed here leaves carType unchanged.
                switch (checkedId) {
                    case R.id.electric_bicycle_btn://自行车
                        carType = "0";
                        break;
                    case R.id.low_electric_car_btn://低速电动车
                        carType = "1";
                        break;
                    case R.id.electric_car_btn://电动汽车
                        carType = "2";
                        break;
                }
            }
        });
        battery_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.qiansuan_btn:
                        batteryType = "0";
                        break;
                    case R.id.lidian_btn:
                        batteryType = "1";
                        break;
                }
            }
        });
        /*发送按钮*/
        my_mytitle.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String batterycapacity = batterycapacity_et.getText().toString();
                String batteryvoltage = batteryvoltage_et.getText().toString();
                String brand = brand_et.getText().toString();
                String model = model_et.getText().toString();

                // The dialog opens before the re-save and is dismissed only in the HTTP callbacks.
                loadingDialog.show();

                //如果URI存在,重新保存一下
                if (!StringUtil.empty(mcurrentUri)) {
                    // A downscaled PNG copy is named crop_<millis>.png under FileUtil.SDPATH. Its
                    // path then replaces mcurrentUri, so both the upload and the delete after
                    // success act on the copy, not on the camera or album original.
                    String imgPaths = FileUtil.SDPATH + "crop_" + System.currentTimeMillis() + ".png";
                    try {
                        Bitmap bitmap = Bimp.revitionImageSize(mcurrentUri);
                        File savedFile = saveBitmap(imgPaths, bitmap);
                        Log.i("----imgPaths--", "------" + imgPaths);
                        // saveBitmap returns its File even when nothing was written, for example
                        // when storage is not mounted. This existence check decides whether the
                        // copy is used or the image is dropped.
                        if (savedFile.exists()) {
                            mcurrentUri = imgPaths;
                            Log.i("---imgPaths--", "----" + imgPaths);
                        } else {
                            mcurrentUri = "";
                            Log.i("---mcurrentUri--", "----" + mcurrentUri);
                        }

                    } catch (IOException e) {
                        // When reading the image fails, the request is still sent, just without a
                        // file.
                        mcurrentUri = "";
                        e.printStackTrace();
                    }
                }


                addCarInfo(type, id, cons_no, carType, batteryType, batterycapacity, batteryvoltage, brand, model, mcurrentUri, imgname);
            }
        });

        /*添加图片*/
        addimg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both write-storage and camera must be granted before the sheet opens. Otherwise
                // both are requested together under code 14, and the sheet opens from
                // onRequestPermissionsResult instead.
                int readPermission = ContextCompat.checkSelfPermission(UpCarInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int cameraPermission = ContextCompat.checkSelfPermission(UpCarInfoActivity.this, Manifest.permission.CAMERA);
                if (!(readPermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(UpCarInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 14);

                } else {
                    alertView.show();

                }

            }
        });

    }

    //获取权限回调函数
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result indices follow the order of the request: 0 is write storage and 1 is camera.
        if (requestCode == 14 && grantResults.length > 1) {    //申请被中断时结果为空
            boolean WRITEAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (cameraAccepted && WRITEAccepted) {
                //弹出拍照/相册选择
                alertView.show();
            } else {
                //拒绝权限的时候弹框提示 获取是否点击不再提示
                boolean canAskAgain = PermissionHelper.twiceShowRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionHelper.twiceShowRequestPermission(this, Manifest.permission.CAMERA);
                // If the helper returns true for both permissions, the screen shows a toast and
                // closes. If either returns false, the user is pointed to the app's settings entry
                // by its label, and the screen stays open.
                if (canAskAgain) {
                    ToastFactory.toast(this, "权限申请失败，部分功能无法使用！", "failed");
                    MyApplication.getAppManager().removeActivity(TAG);
                } else {
                    ToastFactory.toast(this, String.format("权限申请失败，请到设置->应用->%s 进行手动更改", getPackageManager().getApplicationLabel(getApplicationInfo())), "");
                }
            }
        }
    }

    //添加车信息
    private void addCarInfo(String type, String id, String cons_no, String car_type, String power_type, String power_cap, String power_vol, String brand, String car_num, String filePath, String name) {

        // Blank text fields are sent as "", so those keys are present even when the user left them
        // empty.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("cons_id", cons_no);
        requestParams.put("car_type", car_type);
        requestParams.put("power_type", power_type);
        if (!StringUtil.empty(id)) {
            requestParams.put("id", id);
        }
        if (!StringUtil.empty(power_cap)) {
            requestParams.put("power_cap", power_cap);
        } else {
            requestParams.put("power_cap", "");
        }
        if (!StringUtil.empty("power_vol")) {
            requestParams.put("power_vol", power_vol);
        } else {
            requestParams.put("power_vol", "");
        }
        // Brand and car_num are URL-encoded as UTF-8 before being put, so non-ASCII text reaches
        // the server as %XX sequences. If encoding throws, the key is left out.
        if (!StringUtil.empty(brand)) {
            try {
                requestParams.put("brand", URLEncoder.encode(brand, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestParams.put("brand", "");
        }
        if (!StringUtil.empty(car_num)) {
            try {
                requestParams.put("car_num", URLEncoder.encode(car_num, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestParams.put("car_num", "");
        }

        // The file is attached only if it exists, and image_url is the file name cut at ".png", so
        // crop_123.png is sent as "crop_123". A non-empty path whose file is missing sends neither
        // file nor image_url.
        if (!StringUtil.empty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    requestParams.put("file", file);
                    requestParams.put("image_url", file.getName().split(".png")[0]);
                    Log.i("----equipfile-", "---文件存在--" + file.getName().split(".png")[0]);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            requestParams.put("image_url", "");
        }
        // These two fixed values go with every request.
        requestParams.put("phone_type", "1");
        requestParams.put("apptype","apptype");
        // Both callbacks dismiss the loading dialog first, so it closes whatever the outcome.
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.10/CarinfoSelectAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingDialog.dismiss();
                Log.i("-----response成功Body---", "--respons开始充电eBody--------" + (responseBody != null ? new String(responseBody) : null));
                // A null body only closes the dialog, and the form stays as it is.
                if (responseBody != null) {
                    JsonHolder holder = jsonParse(responseBody);
                    if (holder == null) {
                        return;
                    }
                    // State "101" is handled as success.
                    if (!StringUtil.empty(holder.state) && "101".equals(holder.state)) {

                        // This deletes the uploaded PNG copy that the send button saved, not the
                        // original photo.
                        if (!StringUtil.empty(filePath)) {
                            try {
                                File file = new File(filePath);
                                file.delete();
                            } catch (Exception e) {
                            }
                        }

                        // Posts UPCARINFO_CODE on the default EventBus before the screen is
                        // closed.
                        DataEvent dataEvent = new DataEvent(HttpConfig.UPCARINFO_CODE);
                        EventBus.getDefault().post(dataEvent);

                        ToastFactory.toast(UpCarInfoActivity.this, holder.msg, "success");
                        MyApplication.getAppManager().removeActivity(TAG);
                    } else if ("106".equals(holder.state)) {
                        //106：通知登录状态并弹出登录界面
                        DataEvent dataEvent = new DataEvent(holder.state);
                        EventBus.getDefault().post(dataEvent);
                        Intent intentLogin = new Intent(UpCarInfoActivity.this, LoginActivty.class);
                        startActivity(intentLogin);
                    } else {
                        // Any other state shows the server's msg and keeps the form filled, so the
                        // user can send again.
                        ToastFactory.toast(UpCarInfoActivity.this, holder.msg, "failed");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingDialog.dismiss();
                ToastFactory.toast(UpCarInfoActivity.this, "服务器访问异常", "error");
            }
        });
    }

    /**
     * Reads the whole body as a JsonHolder with Gson. Any parse exception shows an error toast and
     * returns null, which stops onSuccess.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {

            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(UpCarInfoActivity.this, "服务器访问异常", "error");
        }
        return holder;
    }


    //item选择监听
    @Override
    public void onItemClick(Object o, int position) {
        // The position is the index into photoType.
        switch (position) {
            case 0:
                try {
                    // Building the capture intent also points mcurrentUri at the target file. An
                    // IOException from creating the folder shows the no-camera message.
                    Intent intent = dispatchTakePictureIntent();
                    startActivityForResult(intent, HttpConfig.REQUEST_TAKE_PHOTO);
                } catch (IOException e) {
                    Toast.makeText(UpCarInfoActivity.this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case 1:
                PhotoPickerIntent intent = new PhotoPickerIntent(UpCarInfoActivity.this);
                // Single-select mode means onActivityResult reads only the first returned path.
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCarema(false); // 是否显示拍照
                intent.setSelectedPaths(fileList);
                startActivityForResult(intent, HttpConfig.CAMERA_REQUEST_CODE);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and mcurrentUri keeps whatever value it already
        // had.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case HttpConfig.CAMERA_REQUEST_CODE:
                    // The picker returns the chosen paths in "select_result". The first path is
                    // shown on the image button through a URI parsed from it.
                    ArrayList<String> ListExtra = data.getStringArrayListExtra("select_result");
                    mcurrentUri = ListExtra.get(0);
                    Log.d(TAG, "ListExtra: ListExtra = [" + mcurrentUri);
                    addimg_btn.setImageURI(Uri.parse(mcurrentUri));
                    break;
                case HttpConfig.REQUEST_PREVIEW_CODE:
                    // The preview result updates the path without refreshing the image button.
                    ArrayList<String> s = data.getStringArrayListExtra("select_result");
                    mcurrentUri = s.get(0);

                    break;
                // The capture result carries no path. The file that createImageFile named, still
                // held in mcurrentUri, is shown instead.
                case HttpConfig.REQUEST_TAKE_PHOTO:
                    addimg_btn.setImageURI(Uri.parse(mcurrentUri));
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a camera round trip that recreates the activity
        // keeps the target path.
        outState.putString("mcurrentUri", mcurrentUri);
    }

    /**
     * 拍照intent
     */
    public Intent dispatchTakePictureIntent() throws IOException {
        // If no app resolves the capture action, the bare intent is returned, createImageFile is
        // not called, and mcurrentUri is unchanged.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
            // returning it in the result intent.
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));

            }
            Log.i("---Uri.fromFile--", "----" + Uri.fromFile(photoFile));
        }
        return takePictureIntent;
    }

    /**
     * Writes the bitmap as PNG, creating missing parent folders first; PNG is lossless, so the
     * quality argument of 80 has no effect. The bitmap is always recycled, so callers must not use
     * it afterwards. The File is returned whether or not anything was written, and callers check
     * exists().
     */
    public File saveBitmap(String fileName, Bitmap mBitmap) {

        File myCaptureFile = new File(fileName);
        FileOutputStream out = null;
        try {

            // Nothing is written unless external storage is mounted; in that case a centered toast
            // reports the failure.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (!myCaptureFile.getParentFile().exists()) {
                    myCaptureFile.getParentFile().mkdirs();
                }
                out = new FileOutputStream(myCaptureFile);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            } else {
                Toast toast = Toast.makeText(UpCarInfoActivity.this, "保存失败，SD卡无效", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {

                // The stream is closed in finally, so it is released even if compress throws.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        mBitmap.recycle();
        return myCaptureFile;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String sdDir = Environment.getExternalStorageDirectory() + "/calterel";
        File storageDir = new File(sdDir);
        // mkdir creates only the last folder level. If that fails, the IOException reaches
        // onItemClick, which shows the no-camera toast.
        if (!storageDir.exists() && !storageDir.mkdir()) {
            throw new IOException();
        }
        File image = new File(storageDir, timeStamp + ".jpg");

        // Remember the photo path for the camera result
        mcurrentUri = image.getAbsolutePath();

        return image;
    }
}
