/*
 * Resets a forgotten password with two POSTs to the same endpoint: one asks for an SMS code, the
 * other sends the phone number, code and new password. The get-code button checks the number,
 * sends the request and starts a 60-second countdown. During it a Timer thread posts a message
 * each second to the Handler, which updates the button on the UI thread and re-enables it at the
 * end. The complete button checks all inputs in order before calling changPwd behind a loading
 * dialog. Both replies go through one JSON parser and are reported by toast based on their state
 * field; a successful reset removes this screen from the app manager.
 */
package com.calterel.chargingpile.login.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码的页面
 */
public class Forget_password_One extends BaseActivity {
    /**
     * Key under which onCreate registers this screen with the app manager, and under which the
     * back button and a successful reset remove it.
     */
    public static final String TAG = Forget_password_One.class.getSimpleName();
    /**
     * Shared by both click listeners; the get-code listener trims it, the complete listener does
     * not.
     */
    private String phoneNum;
    private EditText phone_num_edit;  //输入的手机号
    private EditText new_pwd_edittext;    //输入的密码
    private EditText second_new_pwd_edittext;
    private EditText sms_edittext;
    private LinearLayout input_layout;
    private Button complete_btn;
    private MyTitleView forgetpwdTitle;   //通用标题栏
    private Button get_sms;
    private LinearLayout sms_layout;
    private LinearLayout linearLayout_get_sms;
    /**
     * Shown before changPwd and dismissed in both of its callbacks; the code request does not use
     * it.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password__one);
        MyApplication.getAppManager().putActivity(TAG, this);
        // initUI must run first because setListener attaches listeners to the views it looks up;
        // in the other order the listener calls would hit null fields.
        initUI();
        setListener();
    }


    /**
     * 初始化UI
     */
    @Override
    public void initUI() {

        forgetpwdTitle = (MyTitleView) findViewById(R.id.forgetpwdone_title);
        forgetpwdTitle.setTitle("忘记密码");
        forgetpwdTitle.setLeftImageRes(R.drawable.return_btn);
        get_sms = (Button) findViewById(R.id.get_sms);
        linearLayout_get_sms = (LinearLayout) findViewById(R.id.linearLayout_get_sms);
        new_pwd_edittext = (EditText) findViewById(R.id.new_pwd_edittext);
        second_new_pwd_edittext = (EditText) findViewById(R.id.second_new_pwd_edittext);
        input_layout = (LinearLayout) findViewById(R.id.input_layout);
        complete_btn = (Button) findViewById(R.id.complete_btn);
        phone_num_edit = (EditText) findViewById(R.id.phone_num_et);
        sms_edittext = (EditText) findViewById(R.id.sms_edittext);
        sms_layout = (LinearLayout) findViewById(R.id.sms_layout);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText(R.string.changpwding);
    }

    /**
     * 设置监听
     */
    public void setListener() {
        // 页面返回
        forgetpwdTitle.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        // 完成按钮
        complete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //获取密码
                String newPwd = new_pwd_edittext.getText().toString().trim();
                String secPwd = second_new_pwd_edittext.getText().toString().trim();
                String sms = sms_edittext.getText().toString().trim();
                // Not trimmed here, so surrounding spaces reach isMobileNO and the request as
                // typed.
                phoneNum = phone_num_edit.getText().toString();
                // Checks run phone, then code, then password, and the first failing check decides
                // the single toast shown.
                if (!StringUtil.empty(phoneNum) && StringUtil.isMobileNO(phoneNum)) {
                    if (!StringUtil.empty(sms)) {
                        // Passes when at least one password field is filled; the equals check then
                        // rejects a single filled field (newPwd "abc" with secPwd "" gives the
                        // mismatch toast), so changPwd only gets a non-empty password typed twice.
                        if (!StringUtil.empty(newPwd) || !StringUtil.empty(secPwd)) {
                            if (newPwd.equals(secPwd)) {
                                // The dialog is closed by changPwd's callbacks, not here.
                                loadingDialog.show();
                                //此处重设密码
                                changPwd(sms, phoneNum, newPwd);
                            } else {
                                ToastFactory.toast(Forget_password_One.this, "两次输入密码不一致,请重新输入", "error");
                            }

                        } else {
                            ToastFactory.toast(Forget_password_One.this, "请输入新密码", "error");
                        }

                    } else {
                        ToastFactory.toast(Forget_password_One.this, "请输入验证码", "error");
                    }
                } else {
                    ToastFactory.toast(Forget_password_One.this, "请再次确认手机号", "error");
                }
            }
        });

        get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                phoneNum = phone_num_edit.getText().toString().trim();
                if (phoneNum != null && StringUtil.isMobileNO(phoneNum)) {
                    // Stays unclickable until handleMessage sees the count drop below zero, which
                    // keeps a second tap from starting another request and another timer.
                    get_sms.setClickable(false);
                    //判断手机号无误后开始计时 ,调用接口
                    getVerificationCode(phoneNum);
                    linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.item_gray));
                    get_sms.setTextColor(getResources().getColor(R.color.custom_black));
                    // Countdown starts at 60; with the first tick at delay 0 and one every 1000
                    // ms, the button shows 60 down to 0, 61 ticks in all, before it is restored.
                    checkCode = 60;
                    // Daemon timer thread; it does not touch views itself, it only posts message 1
                    // to handler, whose handleMessage does not read the message.
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, 0, 1000);
                } else {
                    ToastFactory.toast(Forget_password_One.this, "请再次确认手机号", "error");
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(String phone) {
        // Differs from changPwd's request only in its type value and in carrying no code or
        // password.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "yzcode");
        requestParams.put("phone", phone);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RegisterAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.i("-----response成功Body---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
                // A null body skips every toast, so the user sees only the countdown.
                if (bytes != null) {
                    JsonHolder holder = jsonVerificationCodeParse(bytes);
                    if (holder != null) {
                        if (!StringUtil.empty(holder.state)){
                            // State "101" shows msg as success and "102" as error; any other or
                            // empty state shows it as failed. A null holder means parsing already
                            // showed its own toast.
                            if ("101".equals(holder.state)){
                                ToastFactory.toast(Forget_password_One.this,holder.msg,"success");
                            }else if ("102".equals(holder.state)){
                                ToastFactory.toast(Forget_password_One.this,holder.msg,"error");
                            }else {
                                ToastFactory.toast(Forget_password_One.this,holder.msg,"failed");
                            }
                        }else {
                            ToastFactory.toast(Forget_password_One.this,holder.msg,"failed");
                        }
                    }
                }
                Log.i("-----获取验证码---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure only logs; the countdown keeps running and the button stays disabled
                // until it ends.
                Log.i("-----获取失败---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
            }
        });
    }

    /**
     * 验证码解析
     */
    private JsonHolder jsonVerificationCodeParse(byte[] bytes) {
        // Parses into a raw JsonHolder, so callers read only state and msg; any exception from
        // Gson becomes a toast plus a null return, which both callers treat as nothing further to
        // report.
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder>() {
            }.getType();
            holder = gson.fromJson(new String(bytes), objectType);
        } catch (Exception e) {
            ToastFactory.toast(Forget_password_One.this, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * 忘记密码修改密码
     */
    private void changPwd(String code, String phone, String password) {
        // Sends code, phone and new password with type "forgetPhone" and the same fixed phone_type
        // and apptype as the code request.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "forgetPhone");
        requestParams.put("code", code);
        requestParams.put("phone", phone);
        requestParams.put("password", password);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RegisterAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.i("-----response成功Body---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
                if (bytes != null) {
                    JsonHolder holder = jsonVerificationCodeParse(bytes);
                    if (holder != null) {
                        if (!StringUtil.empty(holder.state)) {
                            // Only state "101" removes this screen; "102" and other states leave
                            // it open with a toast so the user can try again.
                            if ("101".equals(holder.state)) {
                                ToastFactory.toast(Forget_password_One.this, holder.msg, "success");
                                MyApplication.getAppManager().removeActivity(TAG);
                            } else if ("102".equals(holder.state)) {
                                ToastFactory.toast(Forget_password_One.this, holder.msg, "error");
                            } else {
                                ToastFactory.toast(Forget_password_One.this, holder.msg, "failed");
                            }

                        } else {
                            ToastFactory.toast(Forget_password_One.this, holder.msg, "failed");
                        }
                    }
                }
                // Placed after the whole branch, so the dialog closes on every success path,
                // including a null body or JSON that failed to parse.
                loadingDialog.dismiss();
                Log.i("-----获取验证码---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i("-----获取失败---", "--responseBody--------" + (bytes != null ? new String(bytes) : ""));
                // Unlike success, failure shows no toast and only closes the dialog.
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * Seconds left on the button; set to 60 by the get-code listener and counted down by handler.
     */
    private int checkCode = 0;
    /**
     * Created on each accepted tap and cancelled by handleMessage once the countdown ends.
     */
    private Timer timer;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may change views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Text is set before the decrement, so each tick shows the value it started with.
            get_sms.setText(checkCode + "");
            checkCode--;
            // Becomes true on the tick after 0 is shown; it restores the orange background, white
            // text and original label, then cancels the timer so no more messages arrive.
            if (checkCode < 0) {
                get_sms.setClickable(true);
                linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.custom_oranger));
                get_sms.setTextColor(getResources().getColor(R.color.custom_white));
                get_sms.setText("获得验证码");
                timer.cancel();
                timer.purge();
            }
        }
    };
}
