/*
 * Signs a user in with phone number and password, then hands control back to the screen that asked
 * for login. Saved credentials from the kv store prefill the fields. The login button checks both
 * fields and calls loginAccount, which posts them with the push registration id and parses the
 * reply as a JsonHolder of User. On state "101" the user's fields are written into kv and
 * MyApplication and the login flag is set. An EventBus DataEvent chosen from the intent's "tag"
 * extra is then posted and this screen is removed from the app manager. Two other buttons open the
 * forgot-password and registration screens.
 */
package com.calterel.chargingpile.login.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.base.BaseActivity;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.javabean.DataEvent;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.User;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;
import com.calterel.chargingpile.view.LoadingDialog;
import com.calterel.chargingpile.view.MyTitleView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * 登陆界面
 */
public class LoginActivty extends BaseActivity {
    /**
     * Key for the app manager; removeActivity(TAG) is called on back and after a successful login.
     */
    public static final String TAG = LoginActivty.class.getSimpleName();
    private Button register_btn;
    private Button forget_password_btn;
    private Button login_btn; //登陆按钮
    private EditText login_username;  //获取输入的账户
    private EditText login_password;  //获取输入的密码
    private MyTitleView myTitleView;
    private Intent intentLogin;
    private LoadingDialog loadingDialog; // 登陆的loadingDialog
    /**
     * The "tag" extra of the starting intent; it only picks which DataEvent code is posted after
     * login and may be null.
     */
    private String tag;
    /**
     * Last saved credentials read in onCreate and used only to prefill the fields; the login
     * listener reads the fields again into locals of the same names.
     */
    private String account, pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activty);
        MyApplication.getAppManager().putActivity(TAG, this);
        intentLogin = getIntent();
        // Read before iniUI, which copies these values into the EditTexts only when they are
        // non-empty.
        account = MyApplication.mApp.kv.getString("account", "");
        pwd = MyApplication.mApp.kv.getString("pwd", "");
        tag = intentLogin.getStringExtra("tag");
        iniUI();
        setListener();
    }

    //UI的初始化
    public void iniUI() {
        myTitleView = (MyTitleView) findViewById(R.id.login_title);
        myTitleView.setTitle(R.string.login_text);
        myTitleView.setLeftImageRes(R.drawable.return_btn);
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_btn = (Button) findViewById(R.id.login_btn);
        register_btn = (Button) findViewById(R.id.register_btn);
        forget_password_btn = (Button) findViewById(R.id.forget_password_btn);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadText(R.string.logining);
        if (!TextUtils.isEmpty(account)) {
            login_username.setText(account);
        }
        if (!TextUtils.isEmpty(pwd)) {
            login_password.setText(pwd);
        }


    }

    //监听的设置
    public void setListener() {
        myTitleView.setOnLeftClickListener(new View.OnClickListener() //设置向左返回的点击事件
        {
            @Override
            public void onClick(View v) {
                MyApplication.getAppManager().removeActivity(TAG);
            }
        });

        // 忘记密码按钮(跳转到忘记密码的页面)
        forget_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivty.this, Forget_password_One.class);
                startActivity(intent);
            }
        });
        // 注册按钮(跳转到注册的页面)
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivty.this, Register_One.class);
                startActivity(intent);
            }
        });
        // 登陆按钮
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = login_username.getText().toString().trim();
                String pwd = login_password.getText().toString().trim();
                // Both fields must be non-empty after trimming; otherwise a toast is shown and no
                // request is sent.
                if (!StringUtil.empty(account) && !StringUtil.empty(pwd)) {
                    loadingDialog.show();
                    loginAccount(account, pwd);
                } else {
                    ToastFactory.toast(LoginActivty.this, "请输入手机号或密码", "");
                }

            }

        });

    }


    /**
     * 请求网络,登陆
     */
    private void loginAccount(final String account, final String pwd) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", account);
        requestParams.put("password", pwd);
        requestParams.put("phone_type", "1");
        // The PushAgent registration id is sent with the login as phone_id and is also logged.
        final String clientid = PushAgent.getInstance(MyApplication.mApp).getRegistrationId();
        requestParams.put("phone_id", clientid);
        // Sent as a fixed value on every login; the user enters no code on this screen.
        requestParams.put("code", "666666");
        requestParams.put("apptype", "apptype");
        Log.i("--登陆---", "---clientid-" + clientid);
        AndroidAsyncHttpHelper.getInstance().post(LoginActivty.this, "https://203.0.113.8/loginAction.do", requestParams, new AsyncHttpResponseHandler() {
            // Field of the anonymous handler, so each request has its own holder.
            private JsonHolder holder;

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Dismissed first, so the dialog closes whatever the body holds.
                loadingDialog.dismiss();
                if (bytes != null) {
                    Log.i("-----登陆成功---", "--responseBody--------" + new String(bytes));
                    // Credentials are stored whenever a body arrives, before state is checked, so
                    // the next visit prefills what was last typed even after a rejected login.
                    MyApplication.mApp.kv.put("account", account);
                    MyApplication.mApp.kv.put("pwd", pwd);
                    holder = jsonParse(bytes);
                    if (holder != null) {
                        if (!StringUtil.empty(holder.state) && "101".equals(holder.state)) {
                            // The cast works because jsonParse asks Gson for JsonHolder<User>, so
                            // data is built as a User.
                            User user = (User) holder.data;
                            if (user != null && user.toString() != "{}") {
                                //设置登陆数据进入本地
                                if (!StringUtil.empty(user.remain_value)) {
                                    // Stored as a float parsed from the string, and only when the
                                    // string is non-empty, so an empty value leaves the stored
                                    // entry as it was.
                                    MyApplication.mApp.kv.put("remain_value", Float.parseFloat(user.remain_value));  //余额
                                }
                                MyApplication.mApp.kv.put("cons_no", user.cons_no); //cons_no
                                MyApplication.mApp.kv.put("status", user.status);  //是否启用
                                MyApplication.mApp.kv.put("cons_name", user.cons_name);  //用户名
                                String car_type = user.car_id; //车环型号
                                String retUrl = user.retUrl;
                                Log.i("------retUrl---", "-----retUrl-----" + retUrl);
                                if (!StringUtil.empty(retUrl)) {
                                    MyApplication.mApp.kv.put("retUrl", retUrl);
                                }
                                // Folds the server's car_id into two stored values: "1" or "2"
                                // becomes "1" (for example "2" stores "1"), and anything else,
                                // empty or null stores "0".
                                if (!StringUtil.empty(car_type)) {  //判断车环型号
                                    if (car_type.equals("1") | car_type.equals("2")) {
                                        Log.i("---car_type1--", "---" + car_type);
                                        MyApplication.mApp.kv.put("car_id", "1");
                                    } else {
                                        MyApplication.mApp.kv.put("car_id", "0");
                                    }
                                } else {
                                    MyApplication.mApp.kv.put("car_id", "0");
                                }
                                //判断是否鉴权
                                MyApplication.mApp.Auth_amount = user.auth_amount;
                                MyApplication.mApp.Nopay_amount = user.nopay_amount;
                                MyApplication.ISLOGN = true;
                                MyApplication.mApp.kv.put("isLogin", true);
                                // A single commit follows all the puts of this login.
                                MyApplication.mApp.kv.commit();
                                //EventBus通知进行跳转
                                if (!StringUtil.empty(tag) && tag.equals("charge_layout")) {  //进行区分到底该跳转到哪个界面去
                                    EventBus.getDefault().post(new DataEvent("108"));
                                } else if (!StringUtil.empty(tag) && tag.equals("collection_layout")) {
                                    EventBus.getDefault().post(new DataEvent("109"));
                                } else if (!StringUtil.empty(tag) && tag.equals("pwd_layout")) {
                                    EventBus.getDefault().post(new DataEvent("110"));
                                } else if (!StringUtil.empty(tag) && tag.equals("recharge_recode_layout")) {
                                    EventBus.getDefault().post(new DataEvent("111"));
                                } else if (!StringUtil.empty(tag) && tag.equals("recharge_layout")) {
                                    EventBus.getDefault().post(new DataEvent("112"));
                                } else if (!StringUtil.empty(tag) && tag.equals("chargestate_layout")) {
                                    EventBus.getDefault().post(new DataEvent("113"));
                                } else if (!StringUtil.empty(tag) && tag.equals("comment_tv")) {
                                    EventBus.getDefault().post(new DataEvent("114"));
                                } else if (!StringUtil.empty(tag) && tag.equals("start_charging_btn")) {
                                    EventBus.getDefault().post(new DataEvent("115"));
                                } else if (!StringUtil.empty(tag) && tag.equals("new_layout")) {
                                    EventBus.getDefault().post(new DataEvent("116"));
                                } else if (!StringUtil.empty(tag) && tag.equals("problem_layout")) {
                                    EventBus.getDefault().post(new DataEvent("117"));
                                } else if (!StringUtil.empty(tag) && tag.equals("problemfeed_layout")) {
                                    EventBus.getDefault().post(new DataEvent("118"));
                                } else {
                                    EventBus.getDefault().post(new DataEvent("107"));
                                }
                                // Reached only after the event is posted, and only on state "101"
                                // with a non-null user.
                                MyApplication.getAppManager().removeActivity(TAG);

                            }
                        } else {  //失败
                            // Any state other than "101", including an empty one, shows the
                            // server's msg as an error and keeps the screen open.
                            ToastFactory.toast(LoginActivty.this, holder.msg, "error");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                loadingDialog.dismiss();
                // Network failure shows a fixed message, and in this path no credentials are
                // stored.
                ToastFactory.toast(LoginActivty.this, "服务器访问异常", "error");
            }
        });


    }

    private JsonHolder jsonParse(byte[] bytes) {
        // Gson builds data as a User through the generic TypeToken; any parse exception becomes a
        // toast and a null holder, which onSuccess then skips after closing the dialog.
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<User>>() {
            }.getType();
            holder = gson.fromJson(new String(bytes), objectType);
        } catch (Exception e) {
            ToastFactory.toast(LoginActivty.this, "服务器访问异常", "error");
        }
        return holder;
    }

}
