/*
 * Runs the two-stage sign-up screen: the user requests an SMS code, then submits phone, password,
 * name and code. The SMS button posts a code request and starts a 60-second countdown that a Timer
 * drives through the handler on the UI thread. The register button validates the fields locally
 * and then chains two posts to the same endpoint: checkAccount runs first, and only a "103" state
 * from it leads to registerAccount. The loading dialog and the field phoneNum are shared across
 * these callbacks.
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
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.dialog.AlertView;
import com.calterel.chargingpile.dialog.OnItemClickListener;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.User;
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
 * 类描述：  注册  第一步
 */
public class Register_One extends BaseActivity implements OnItemClickListener {
    /**
     * Key for the app manager: put in onCreate, and passed to removeActivity by the back button,
     * by the alert's item click and after a "102" registration result.
     */
    public static final String TAG = Register_One.class.getSimpleName();

    private MyTitleView myTitleView;
    private EditText phone_num_et;   // 手机号码
    private EditText pwd_Et;         // 第一次输入密码
    private EditText pwd_next_Et;    // 第二次输入密码
    private EditText name_Et;        // 姓名
    private EditText sms_edittext;   // 短信验证码
    private Button regist_comment_btn;     // 注册按钮
    private Button get_sms;         // 获取验证码
    private LinearLayout input_layout;   // 短信验证码layout
    private RadioGroup sex_radiogroup;  // 选择性别
    private LinearLayout linearLayout_get_sms;  // 获取验证按钮

    /**
     * Seconds left on the SMS countdown. It is set to 60 per code request and decremented once per
     * handler tick, and going below zero ends the countdown.
     */
    private int checkCode = 0;
    /**
     * A new Timer is created for each code request. Its task only posts message 1, so the handler
     * cancels it and does all view changes.
     */
    private Timer timer;
    /**
     * Shown before checkAccount and kept open across both posts. Whichever step ends the chain
     * dismisses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created only when registration returns state "101". Its button click arrives in onItemClick.
     */
    private AlertView alertView;

    /**
     * Re-read from the phone field on every SMS or register click and shared by both click
     * handlers.
     */
    private String phoneNum;   // 判断输入的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register__one);
        MyApplication.getAppManager().putActivity(TAG, this);
        iniUI();
        setListener();
    }

    /**
     * Binds the views of activity_register__one and sets the loading dialog text. Every field used
     * by the listeners must be assigned here first.
     */
    public void iniUI() {
        myTitleView = (MyTitleView) findViewById(R.id.register_title);
        myTitleView.setTitle(R.string.account_register);
        myTitleView.setLeftImageRes(R.drawable.return_btn);

        get_sms = (Button) findViewById(R.id.get_sms);
        linearLayout_get_sms = (LinearLayout) findViewById(R.id.linearLayout_get_sms);

        input_layout = (LinearLayout) findViewById(R.id.input_layout);
        phone_num_et = (EditText) findViewById(R.id.phone_num_et);
        pwd_Et = (EditText) findViewById(R.id.pwd_Et);
        pwd_next_Et = (EditText) findViewById(R.id.pwd_next_Et);
        regist_comment_btn = (Button) findViewById(R.id.regist_comment_btn);
        sms_edittext = (EditText) findViewById(R.id.sms_edittext);

        name_Et = (EditText) findViewById(R.id.name_Et);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText(R.string.regiting);

    }

    /**
     * Wires the back arrow, the SMS-code button and the register button. All three act through the
     * network methods and the app manager below.
     */
    public void setListener() {
        myTitleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });


        get_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that surrounding spaces do not make the StringUtil.isMobileNO check
                // fail.
                phoneNum = phone_num_et.getText().toString().trim();
                if (phoneNum != null && StringUtil.isMobileNO(phoneNum)) {
                    // The button is disabled at once so repeat taps during the countdown start no
                    // second request or timer. The handler re-enables it.
                    get_sms.setClickable(false);
                    // 获取验证码
                    getVerificationCode(phoneNum);
                    linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.item_gray));
                    get_sms.setTextColor(getResources().getColor(R.color.custom_black));

                    // 60秒倒计时
                    checkCode = 60;
                    // The argument true makes the timer thread a daemon, so it does not keep the
                    // process alive.
                    timer = new Timer(true);
                    // A delay of 0 and a period of 1000 ms give an immediate first tick and then
                    // one per second.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    }, 0, 1000);
                } else {
                    ToastFactory.toast(Register_One.this, "请再次确认手机号", "error");
                }
            }
        });

        regist_comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The checks run in order: phone, passwords, name, SMS code. The first one that
                // fails shows its toast and stops.
                phoneNum = phone_num_et.getText().toString().trim();
                if (phoneNum != null && StringUtil.isMobileNO(phoneNum)) {
                    String pwd_Et_text = pwd_Et.getText().toString().trim();           // 第一次输入密码
                    String pwd_next_Et_text = pwd_next_Et.getText().toString().trim();    // 第二次输入密码
                    String name = name_Et.getText().toString();
                    String sms = sms_edittext.getText().toString().trim();
                    // Both passwords are trimmed. The first must be non-empty and the second equal
                    // to it, so an empty second entry fails as a mismatch.
                    if (!StringUtil.empty(pwd_Et_text) && pwd_next_Et_text.equals(pwd_Et_text)) {

                    if (!StringUtil.empty(name)) {

                    if (!StringUtil.empty(sms)) {
                        // Shown here and closed only by checkAccount's or registerAccount's
                        // callbacks.
                        loadingDialog.show();
                        // The second password entry is sent, which the check above made equal to
                        // the first.
                        checkAccount(phoneNum, pwd_next_Et_text, name, sms);
                    } else {
                        ToastFactory.toast(Register_One.this, "请输入验证码", "error");
                    }
                    } else {
                        ToastFactory.toast(Register_One.this, "请输入用户名", "error");
                    }
                    } else {
                        ToastFactory.toast(Register_One.this, "两次输入密码不一致,请重新输入", "error");
                    }
                } else {
                    ToastFactory.toast(Register_One.this, "请再次确认手机号", "error");
                }
            }
        });


    }

    /**
     * Called only from checkAccount after state "103", with the loading dialog still showing. It
     * posts type=register with the phone as cons_no.
     */
    private void registerAccount(String account, String pwd, String name, String code) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "register");
        requestParams.put("cons_no", account);        // 手机号
        requestParams.put("password", pwd);
        requestParams.put("cons_name", name);
        requestParams.put("code", code);
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RegisterAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed first so that every branch below, including a failed parse, leaves the
                // dialog closed.
                loadingDialog.dismiss();
                if (responseBody != null) {
                    JsonHolder holder = jsonParse(responseBody);
                    Log.i("--注册返回数据--", "-----" + new String(responseBody));
                    if (holder != null && !StringUtil.empty(holder.state)) {
                        // For "101" the server message appears in an alert, and the screen stays
                        // until the user taps 确定, which goes to onItemClick.
                        if ("101".equals(holder.state)) {
                            alertView = new AlertView("提示", holder.msg, null, new String[]{"确定"},
                                    null, Register_One.this, AlertView.Style.Alert, Register_One.this);
                            alertView.show();
                        } else if ("102".equals(holder.state)) {
                            ToastFactory.toast(Register_One.this, holder.msg, "success");
                            MyApplication.getAppManager().removeActivity(TAG);
                        } else {
                            ToastFactory.toast(Register_One.this, holder.msg, "failed");
                        }
                    } else if (holder != null) {
                        ToastFactory.toast(Register_One.this, holder.msg, "failed");
                    }
                }

                Log.i("-----res注册成功---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingDialog.dismiss();
                Log.i("-----res注册失败---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }
        });
    }

    // 先检查手机号是否可注册，可注册时再提交注册
    private void checkAccount(final String phone, final String pwd, final String name, final String sms) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "phone");
        requestParams.put("phone", phone);        // 手机号
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RegisterAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    JsonHolder holder = jsonParse(responseBody);
                    // State "103" is the only result that continues to registration. The dialog
                    // then stays open for registerAccount.
                    if (holder != null && !StringUtil.empty(holder.state) && "103".equals(holder.state)) {
                        registerAccount(phone, pwd, name, sms);
                    } else {
                        // Any other state ends the chain here, so the dialog is closed. A null
                        // holder has already toasted inside jsonParse.
                        loadingDialog.dismiss();
                        if (holder != null) {
                            ToastFactory.toast(Register_One.this, holder.msg, "failed");
                        }
                    }
                }

                Log.i("-----res注册成功---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP failure also ends the chain, with a generic error toast.
                loadingDialog.dismiss();
                ToastFactory.toast(Register_One.this, "服务器访问异常", "error");
                Log.i("-----res注册失败---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }
        });
    }

    /**
     * Parses the body as JsonHolder<User>. On any exception it toasts and returns null, so callers
     * must check for null.
     */
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<User>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

    /**
     * Each message shows the current checkCode and then decrements it. Once the count is below
     * zero, the handler restores the button's colours and label and stops the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            get_sms.setText("" + checkCode);
            checkCode--;
            if (checkCode < 0) {
                get_sms.setClickable(true);

                linearLayout_get_sms.setBackgroundColor(getResources().getColor(R.color.custom_oranger));
                get_sms.setTextColor(getResources().getColor(R.color.custom_white));
                get_sms.setText("获得验证码");
                // cancel stops further ticks, and purge drops the cancelled task from the timer's
                // queue.
                timer.cancel();
                timer.purge();
            }
        }
    };

    /**
     * Posts type=yzcode for the number. The result is only shown as a toast, and the countdown
     * started by the caller runs whatever the outcome.
     */
    private void getVerificationCode(String phone) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "yzcode");
        requestParams.put("phone", phone);        // 手机号
        requestParams.put("phone_type", "1");
        requestParams.put("apptype", "apptype");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/RegisterAction.do", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("-----response成功Body---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
                if (responseBody != null) {
                    JsonHolder holder = jsonVerificationCodeParse(responseBody);
                    if (holder != null && !StringUtil.empty(holder.state)) {
                        // The states map to toast styles: "101" gives success, "102" gives error,
                        // and any other non-empty state gives failed.
                        if ("101".equals(holder.state)) {
                            ToastFactory.toast(Register_One.this, holder.msg, "success");
                        } else if ("102".equals(holder.state)) {
                            ToastFactory.toast(Register_One.this, holder.msg, "error");
                        } else {
                            ToastFactory.toast(Register_One.this, holder.msg, "failed");
                        }
                    } else if (holder != null) {
                        ToastFactory.toast(Register_One.this, holder.msg, "failed");
                    }
                }
                Log.i("-----获取验证码---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }

            // A failure is only logged. The button stays disabled until the countdown ends.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("-----获取失败---", "--responseBody--------" + (responseBody == null ? "" : new String(responseBody)));
            }
        });
    }

    /**
     * Parses into a raw JsonHolder with no data type, because only state and msg are read from
     * this response.
     */
    private JsonHolder jsonVerificationCodeParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "error");
        }
        return holder;
    }

    private Handler handlerSms = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.arg1 == 0) {
                String pwd_Et_text = pwd_Et.getText().toString().trim();          // 第一次输入的密码
                String pwd_next_Et_text = pwd_next_Et.getText().toString().trim();    // 第二次输入的密码

                if (pwd_next_Et_text.equals(pwd_Et_text)) {
                    if (phoneNum != null) {
                    }
                } else {
                    Toast.makeText(Register_One.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    private Handler handlerRegister = new Handler() {
        public void handleMessage(android.os.Message msg) {
        }

    };

    @Override
    public void onItemClick(Object o, int position) {
        MyApplication.getAppManager().removeActivity(TAG);
    }
}
