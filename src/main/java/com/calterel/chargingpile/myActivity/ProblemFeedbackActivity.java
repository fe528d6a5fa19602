/*
 * Collects a fault report for a charging pile: the pile identifier, the port, one problem type
 * from a list fetched from the server, up to 120 characters of text, and optionally one photo from
 * the camera or the gallery. onCreate restores any saved photo path, pre-fills the identifier and
 * port from Intent extras, then builds the views, attaches listeners and starts the problem-type
 * request. Its results fill problemList, which ProblemBackAdapter shares, while the problems
 * SparseArray marks which row is checked. mcurrentUri is the photo path shared by the camera, the
 * gallery, saved state and the send step. A successful send is announced through EventBus.
 */
package com.calterel.chargingpile.myActivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.ImageCaptureManager;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.adapter.ProblemBackAdapter;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.camera.CaptureActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.HttpConfig;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.ProblemBean;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.Bimp;
import com.calterel.chargingpile.utils.FileUtil;
import com.calterel.chargingpile.utils.PermissionHelper;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;
import com.calterel.chargingpile.view.NoScrollGridView;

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
 * description：问题反馈
 */
public class ProblemFeedbackActivity extends BaseActivity implements OnItemClickListener {

    private MyTitleView myTitleView; // 标题布局
    private NoScrollGridView lv; //问题列表
    private Button sendproblem_btn; //发送问题
    private EditText master_terminal_et; //主分机
    private EditText port_et; //端口
    private EditText editlayout_edit; //问题输入
    private ImageButton addimg_btn; //添加图片
    private ImageButton order_imgbtn;
    private AlertView alertView;
    /**
     * Filled from the "pile_identification" Intent extra; when non-empty it pre-fills
     * master_terminal_et.
     */
    private String pile_identification;
    /**
     * Filled from the "pile_number" Intent extra; when non-empty it pre-fills port_et.
     */
    private String pile_number;
    private ArrayList<String> lists;

    private ProblemBackAdapter problemBackAdapter;
    /**
     * Keyed by grid position and handed to ProblemBackAdapter. The send handler treats a true
     * value at mPosition as the chosen problem type and a missing key as false.
     */
    private SparseArray<Boolean> problems = new SparseArray<>();
    /**
     * This same list instance is given to the adapter, so addAll followed by notifyDataSetChanged
     * is enough to refresh the grid.
     */
    private ArrayList<ProblemBean> problemList = new ArrayList<ProblemBean>(); //问题反馈列表
    public static final String TAG = ProblemFeedbackActivity.class.getSimpleName();
    /**
     * Read from MyApplication.kv with "" as the default; it is sent as cons_id with the report.
     */
    private String cons_no;
    /**
     * Index 0 (camera) and index 1 (gallery) match the cases of onItemClick(Object, int), which
     * receives the sheet's choice.
     */
    private String[] photoType = new String[]{"拍照", "从手机相册中选择"};
    private LoadingDialog loadingDialog;
    private TextView text_num_tv; //提示输入字数
    /**
     * Passed to the photo picker as the already-selected paths so they can be shown as checked.
     */
    private ArrayList<String> fileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_feedback);
        MyApplication.getAppManager().putActivity(TAG, this);

        // The action sheet is built once with this activity as its listener and is shown only
        // after both permissions are confirmed.
        alertView = new AlertView("请选择类型", null, "取消", null, photoType, this, AlertView.Style.ActionSheet, this);

        cons_no = MyApplication.kv.getString("cons_no", "");
        // The camera app can push this activity out of memory. The target path written by
        // createImageFile is saved in onSaveInstanceState and read back here, so the returned
        // photo can still be found.
        if (savedInstanceState != null) {    //拍照时页面被回收，恢复照片路径
            mcurrentUri = savedInstanceState.getString("mcurrentUri");
        }

        Intent intent = getIntent();
        pile_identification = intent.getStringExtra("pile_identification");
        pile_number = intent.getStringExtra("pile_number");

        // iniUi must run first because the listeners attach to views it looks up; iniData runs
        // last because it shows the loading dialog and starts the request.
        iniUi();
        iniListener();
        iniData();

    }

    /**
     * 初始化界面
     */
    private void iniUi() {
        myTitleView = (MyTitleView) findViewById(R.id.my_mytitle);
        myTitleView.setTitle("问题反馈");
        myTitleView.setLeftImageRes(R.drawable.return_btn);

        lv = (NoScrollGridView) findViewById(R.id.lv);
        sendproblem_btn = (Button) findViewById(R.id.sendproblem_btn);
        master_terminal_et = (EditText) findViewById(R.id.master_terminal_et); //主分机
        port_et = (EditText) findViewById(R.id.port_et); //端口
        editlayout_edit = (EditText) findViewById(R.id.editlayout_edit); //问题输入
        addimg_btn = (ImageButton) findViewById(R.id.addimg_btn);
        order_imgbtn = (ImageButton) findViewById(R.id.order_imgbtn);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText("正在加载中");
        text_num_tv = (TextView) findViewById(R.id.text_num_tv);
        captureManager = new ImageCaptureManager(ProblemFeedbackActivity.this);

        //赋值
        if (StringUtil.empty(pile_identification)) {
        } else {
            master_terminal_et.setText(pile_identification);
        }
        if (StringUtil.empty(pile_number)) {
        } else {
            port_et.setText(pile_number);
        }
    }

    private void iniData() {
        // The adapter holds references to problemList and problems, not copies of their contents,
        // so later changes to them show up in the grid.
        problemBackAdapter = new ProblemBackAdapter(this, problemList, problems);
        lv.setAdapter(problemBackAdapter);
        // Both callbacks of getProblemBean dismiss this dialog.
        loadingDialog.show();
        getProblemBean();
    }

    /**
     * The maximum length of the problem text; the counter label repeats 120 as a literal.
     */
    int num = 120;

    /**
     * 初始化事件
     */
    private void iniListener() {
        editlayout_edit.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the remaining characters, e.g. 30 typed characters gives "(90/120)".
                int number = num - s.length();
                text_num_tv.setText("(" + number + "/120)");
                // The cursor range is read before any trimming so the cursor can be put back after
                // setText, which would otherwise move it.
                selectionStart = editlayout_edit.getSelectionStart();
                selectionEnd = editlayout_edit.getSelectionEnd();
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editlayout_edit.setText(s);
                    editlayout_edit.setSelection(tempSelection);//恢复光标位置
                }
            }
        });

        order_imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner screen, tagged with a "problemfeedback" extra so it knows who
                // started it, then passes this screen's TAG to the app manager's removeActivity.
                Intent intent = new Intent(ProblemFeedbackActivity.this, CaptureActivity.class);
                intent.putExtra("problemfeedback", "problemfeedback");
                startActivity(intent);
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow exits through the same app-manager call, using this screen's TAG.
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder is stored as the view's tag. mPosition records the last
                // tapped row whether the tap checked or unchecked it, so the send step checks
                // problems rather than trusting mPosition alone.
                ProblemBackAdapter.ViewHolder viewHolder = (ProblemBackAdapter.ViewHolder) view.getTag();
                viewHolder.checkbox.toggle();
                mPosition = position;
            }
        });

        //添加图片
        addimg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否已经赋予权限
                if (ContextCompat.checkSelfPermission(ProblemFeedbackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ProblemFeedbackActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    alertView.show();
                } else {
                    //如果没有授予该权限，就去提示用户请求
                    ActivityCompat.requestPermissions(ProblemFeedbackActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 14);

                }
            }
        });

        sendproblem_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identifier and port are trimmed but the content is not. The checks run in
                // order (identifier, port, text), and only the first empty field produces a toast.
                String master = master_terminal_et.getText().toString().trim();
                String port = port_et.getText().toString().trim();
                String content = editlayout_edit.getText().toString();
                if (!StringUtil.empty(master)) {
                    if (!StringUtil.empty(port)) {
                        if (!StringUtil.empty(content)) {
                            if (problemList != null)
                                Log.i("----", "--problemList不为空--" + mPosition + problemList);
                            else Log.i("----", "--problemList为空--" + mPosition + problemList);
                            // mPosition starts at 0, so if no row was tapped, or the list never
                            // loaded and problems has no keys, the default false stops the send
                            // here.
                            if (!problems.get(mPosition, false)) {    //未选中问题类型（或问题列表未加载）
                                ToastFactory.toast(ProblemFeedbackActivity.this, "请选择问题类型", "error");
                                return;
                            }
                            ProblemBean problem = problemList.get(mPosition);
                            String pro_id = problem.pro_id;

                            //上传图片
                            if (!StringUtil.empty(mcurrentUri)) {
                                String imgPaths = FileUtil.SDPATH + "crop_" + System.currentTimeMillis() + ".png";//处理后保存到文件中
                                try {
                                    Bitmap bitmap = Bimp.revitionImageSize(mcurrentUri);
                                    File savedFile = saveBitmap(imgPaths, bitmap);//Bitmap转换文件保存
                                    Log.i("----imgPaths--", "------" + imgPaths);
                                    if (savedFile.exists()) {
                                        mcurrentUri = imgPaths;
                                        Log.i("---imgPaths--", "----" + imgPaths);
                                    } else {
                                        mcurrentUri = "";
                                        Log.i("---mcurrentUri--", "----" + mcurrentUri);
                                    }
                                } catch (IOException e) {
                                    mcurrentUri = "";
                                    e.printStackTrace();
                                }
                            } else {
                                mcurrentUri = "";
                            }

                            // Dismissed by either callback of sendProblemBean.
                            loadingDialog.show();
                            sendProblemBean(cons_no, master, port, pro_id, content, mcurrentUri);
                            Log.i("---mcurrentUri--", "----" + mcurrentUri);
                        } else {
                            ToastFactory.toast(ProblemFeedbackActivity.this, "请输入问题", "error");
                        }
                    } else {
                        ToastFactory.toast(ProblemFeedbackActivity.this, "请输入端口号", "error");
                    }
                } else {
                    ToastFactory.toast(ProblemFeedbackActivity.this, "请输入桩标识", "error");
                }


            }
        });

    }

    /**
     * Defaults to 0 until a row is tapped.
     */
    private int mPosition;

    /**
     * 获取问题反馈列表数据
     */
    private void getProblemBean() {

        // type=pro_type asks for the list of problem types; phone_type and apptype are also sent
        // with the report upload.
        final RequestParams requestParams = new RequestParams();
        requestParams.put("type", "pro_type");
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");

        // The request runs asynchronously and its callbacks update the dialog, list and toasts
        // directly.
        AndroidAsyncHttpHelper.getInstance().post(ProblemFeedbackActivity.this, "https://203.0.113.8/ProblemAction.do", requestParams, new AsyncHttpResponseHandler() {
            private ArrayList<ProblemBean> problemTypes;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingDialog.dismiss();
                if (responseBody != null) {
                    Log.i("-----response成功Body---", "--responseBody--------" + new String(responseBody));
                    // jsonParse returns null after a parse error, so the list is only appended to
                    // when a non-empty result arrives. addAll appends, and this request is started
                    // only once, from iniData.
                    problemTypes = jsonParse(responseBody);
                    if (problemTypes != null && problemTypes.size() > 0) {
                        problemList.addAll(problemTypes);
                    }
                    problemBackAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On an HTTP failure the body is logged if present, the dialog is closed and a
                // generic server-error toast is shown.
                Log.i("-----response失败Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));
                loadingDialog.dismiss();
                ToastFactory.toast(ProblemFeedbackActivity.this, "服务器访问异常", "error");
            }
        });
    }

    /**
     * @param rtu_id  主机号
     * @param port_id 端口
     * @param pro_id  问题类型
     * @param content 内容
     * @param imagePath 图片文件路径
     */
    private void sendProblemBean(String cons_id, String rtu_id, String port_id, String pro_id, String content, String imagePath) {

        // Builds the report fields: user, pile (rtu_id), port, problem type and text, with an
        // optional image file.
        final RequestParams requestParams = new RequestParams();
        requestParams.put("type", "insert_pro");
        requestParams.put("cons_id", cons_id);
        requestParams.put("rtu_id", rtu_id);
        requestParams.put("port_id", port_id);
        requestParams.put("pro_id", pro_id);
        Log.i("----cons_id-", "---cons_id--" + cons_id);

        try {
            // The text is URL-encoded as UTF-8 before being added, so a space arrives as '+' and
            // non-ASCII characters as %XX sequences.
            requestParams.put("content", URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //图片文件
        if (!StringUtil.empty(imagePath)) {
            try {
                File file = new File(imagePath);
                if (file.exists()) {
                    // RequestParams.put with a File throws FileNotFoundException, hence the catch.
                    // image_url is the file name cut at ".png"; split takes a regex in which '.'
                    // matches any character, and "crop_123.png" yields "crop_123".
                    requestParams.put("equipfile", file);
                    requestParams.put("image_url", file.getName().split(".png")[0]);
                    Log.i("----equipfile-", "---文件存在--");
                } else {
                    // When the file has vanished, neither equipfile nor image_url is added, unlike
                    // the empty-path branch, which sends both as empty strings.
                    Log.i("----equipfile-", "---文件不存在--");
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            requestParams.put("equipfile", "");
            requestParams.put("image_url", "");
        }

        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");

        AndroidAsyncHttpHelper.getInstance().post(ProblemFeedbackActivity.this, "https://203.0.113.8/InsertPictureDB.do", requestParams, new AsyncHttpResponseHandler() {
            private JsonHolder holder;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                loadingDialog.dismiss();
                Log.i("-----问题反馈---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));
                if (responseBody != null) {
                    holder = upProblemJsonParse(responseBody);
                    if (holder != null) {
                        // "101" is handled as success. The resized copy is deleted, a DataEvent
                        // carrying UPPROBLEMBACK_CODE is posted for EventBus subscribers, the
                        // server's msg is shown and the screen exits. Any other state shows msg
                        // and keeps the form for another try, with mcurrentUri still pointing at
                        // the crop file.
                        if ("101".equals(holder.state)) {
                            if (!StringUtil.empty(imagePath)) {
                                try {
                                    File file = new File(imagePath);
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            EventBus.getDefault().post(new DataEvent(HttpConfig.UPPROBLEMBACK_CODE));
                            ToastFactory.toast(ProblemFeedbackActivity.this, holder.msg, "success");
                            MyApplication.getAppManager().removeActivity(TAG);
                        } else {
                            ToastFactory.toast(ProblemFeedbackActivity.this, holder.msg, "error");
                        }

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("-----response失败Body---", "--responseBody--------" + (responseBody != null ? new String(responseBody) : null));
                loadingDialog.dismiss();
                ToastFactory.toast(ProblemFeedbackActivity.this, "服务器访问异常", "error");
            }
        });
    }


    /**
     * 获取问题信息josn解析得到数据
     */
    private ArrayList<ProblemBean> jsonParse(byte[] responseBody) {
        // Gson needs a TypeToken to keep the ArrayList<ProblemBean> element type. Any parse
        // exception shows a toast and yields null, and an empty body also comes back as null.
        ArrayList<ProblemBean> holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<ArrayList<ProblemBean>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e1) {
            ToastFactory.toast(ProblemFeedbackActivity.this, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * 问题上发josn解析得到数据
     */
    private JsonHolder upProblemJsonParse(byte[] responseBody) {
        // Parses the upload reply; its state and msg fields drive the success branch in
        // sendProblemBean. It returns null after showing a toast if parsing throws.
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e1) {
            ToastFactory.toast(ProblemFeedbackActivity.this, "服务器访问异常", "error");
        }
        return holder;
    }


    /**
     * 类型的回调事件
     */
    @Override
    public void onItemClick(Object o, int position) {

        // position indexes photoType. For 0, dispatchTakePictureIntent creates the target file and
        // sets mcurrentUri before the camera starts; an IOException there shows msg_no_camera. For
        // 1, the picker is opened in single-select mode without its own camera entry.
        switch (position) {
            case 0:
                try {
                    Intent mPhotoIntent = dispatchTakePictureIntent();
                    startActivityForResult(mPhotoIntent, REQUEST_IMAGE_CAPTURE);
                } catch (IOException e) {
                    Toast.makeText(ProblemFeedbackActivity.this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case 1:
                PhotoPickerIntent intent = new PhotoPickerIntent(ProblemFeedbackActivity.this);
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCarema(false); // 是否显示拍照
                intent.setSelectedPaths(fileList); // 已选中的照片地址， 用于回显选中状态
                startActivityForResult(intent, REQUEST_CAMERA_CODE);
                break;

        }
    }

    /**
     * Kept distinct from each other and from permission code 14 so each result reaches its own
     * branch.
     */
    private static final int REQUEST_CAMERA_CODE = 15;
    private static final int REQUEST_IMAGE_CAPTURE = 17;

    /**
     * 申请动态权限的回调
     *
     * @param requestCode  申请码
     * @param permissions  申请的权限
     * @param grantResults 允许的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 14:
                boolean cameraAccepted, WRITEAccepted;
                // An interrupted request can return fewer than two results; breaking out avoids
                // indexing past the array. Results follow the request order: [0] is storage, [1]
                // is camera.
                if (grantResults.length < 2) {    //申请被中断时结果为空
                    break;
                }

                WRITEAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (cameraAccepted && WRITEAccepted) {
                    alertView.show();
                } else {
                    //提示用户关闭app
                    boolean isCanUse = PermissionHelper.twiceShowRequestPermission(ProblemFeedbackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && PermissionHelper.twiceShowRequestPermission(ProblemFeedbackActivity.this, Manifest.permission.CAMERA);

                    // When both helper checks return true, a failure toast is shown and the screen
                    // exits through the app manager. Otherwise the toast points the user to system
                    // settings, with the app label inserted for %s.
                    if (isCanUse) {
                        ToastFactory.toast(this, "权限申请失败，部分功能无法使用！", "failed");
                        MyApplication.getAppManager().removeActivity(TAG);
                    } else {
                        String toast = String.format("权限申请失败，请到设置->应用->%s 进行手动更改", getPackageManager().getApplicationLabel(getApplicationInfo()));
                        ToastFactory.toast(this, toast, "");
                    }

                }

                break;
        }
    }

    /**
     * startActivityforResult的回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. For the camera, the photo is written to the file passed in
        // EXTRA_OUTPUT, so data is not read and the preview loads from mcurrentUri. For the
        // gallery, the first path in "select_result" is taken, since single-select returns one.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    Log.i("------", "----存在--");
                    Log.i("------", "----mcurrentUri--" + mcurrentUri);
                    addimg_btn.setImageURI(Uri.parse(mcurrentUri));
                    break;
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    mcurrentUri = list.get(0);
                    Log.d(TAG, "ListExtra: ListExtra = [" + mcurrentUri);
                    addimg_btn.setImageURI(Uri.parse(mcurrentUri));
                    break;


            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera's target path survives the activity
        // being recreated.
        outState.putString("mcurrentUri", mcurrentUri);
    }


    //文件存放路径
    private String mcurrentUri;
    private Uri imgUri;
    //相机管理工作
    private ImageCaptureManager captureManager;

    //创建拍照保存的文件并记录其绝对路径
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());//格式化时间
        // The name is built from a yyyyMMdd_HHmmss timestamp, giving JPEG_<timestamp>_.jpg. mkdir
        // creates only the last folder, "calterel"; if that fails, the IOException reaches
        // onItemClick's toast.
        String imageFileName = "JPEG_" + timeStamp + "_";
        String sdDir = Environment.getExternalStorageDirectory() + "/calterel";
        File storageDir = new File(sdDir);
        if (!storageDir.exists() && !storageDir.mkdir()) {
            throw new IOException();
        }

        File image = new File(storageDir, imageFileName + ".jpg");

        // The path is recorded here because the camera result carries no path and onActivityResult
        // reads mcurrentUri.
        this.mcurrentUri = image.getAbsolutePath();
        return image;
    }


    public Intent dispatchTakePictureIntent() throws IOException {
        // If no activity can handle the capture intent, no file is created and the intent is
        // returned without EXTRA_OUTPUT.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            Log.i("---Uri.fromFile--", "----" + Uri.fromFile(photoFile));
        }
        return takePictureIntent;
    }


    /**
     * 保存Bitmap
     *
     * @param photoPath
     */
    public File saveBitmap(String photoPath, Bitmap mBitmap) {
        //新建文件
        File myCaptureFile = new File(photoPath);
        // Returns the File even when nothing was written (storage not mounted, or an IOException),
        // so the caller checks exists() to decide whether an image is attached.
        FileOutputStream out = null;
        try {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                Toast toast = Toast.makeText(ProblemFeedbackActivity.this, "保存失败，SD卡无效", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Creates FileUtil.SDPATH's folders on first use so the stream can be opened.
                if (!myCaptureFile.getParentFile().exists()) {
                    myCaptureFile.getParentFile().mkdirs();
                }
                // PNG is lossless, so the quality value 80 passed to compress has no effect on the
                // output.
                out = new FileOutputStream(myCaptureFile);
                //压缩bitmap写入文件
                mBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not the write succeeded.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The bitmap is released after writing and cannot be drawn or compressed again; the caller
        // only uses the returned File.
        mBitmap.recycle();
        return myCaptureFile;
    }
}
