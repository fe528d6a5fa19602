/*
 * Shows the splash screen, asks for storage and location permissions, and then opens MainActivity.
 * Once permissions are granted, saved credentials trigger a background login if the network is up,
 * and otherwise the screen waits 2.5 s. A successful "101" login copies user fields into
 * MyApplication.kv and static fields, and sets retUrl. Every path, whether success, failure or no
 * credentials, ends by posting message 0 to mMsgHandler, which starts MainActivity and closes this
 * screen.
 */
package com.calterel.chargingpile.login.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.config.AndroidAsyncHttpHelper;
import com.calterel.chargingpile.config.InternetUtil;
import com.calterel.chargingpile.javabean.JsonHolder;
import com.calterel.chargingpile.javabean.User;
import com.calterel.chargingpile.myApplication.MyApplication;
import com.calterel.chargingpile.utils.StringUtil;
import com.calterel.chargingpile.utils.ToastFactory;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

/**
 *  启动页面
 */
public class StartActivity extends MPermissionsActivity {

    public static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Delay used when no login is attempted or the login request fails.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2500;// 2.5秒后进入系统
    /**
     * Shorter delay used once the login request has returned a response.
     */
    private final int SPLASH_DISPLAY_LENGTH_LOGIN = 1000;// 1秒后进入系统

    /**
     * Credentials saved by an earlier login. A missing key reads as "", which skips the
     * auto-login.
     */
    private String account,pwd;
    /**
     * Set only from a successful login response, and read later by mMsgHandler.
     */
    private String retUrl;

    /**
     * Only what == 0 is handled. It forwards retUrl when set, and finish() removes the splash from
     * the back stack.
     */
    Handler mMsgHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0) {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this, MainActivity.class);
                if(!StringUtil.empty(retUrl)) {
                    intent.putExtra("retUrl",retUrl);
                }
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getAppManager().putActivity(TAG, this);

        setContentView(R.layout.activity_start);

        account = MyApplication.kv.getString("account","");
        pwd = MyApplication.kv.getString("pwd","");

        // Navigation continues only through permissionSuccess, which is called with this request
        // code 2.
        requestPermission(new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION"
        }, 2);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        Log.i("--permissionSuccess---","-运行到此处---");
        // The auto-login needs a network connection and both stored values. If any is missing, the
        // splash timer opens MainActivity instead.
        if (InternetUtil.isNetWorking(this) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            loginAccount(account,pwd);
        } else {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Message msg = new Message();
                    msg.what = 0;
                    mMsgHandler.sendMessage(msg);
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    // 登录   可能涉及到用户名和密码的跳转到主界面
    private void loginAccount(final String account, final String pwd) {
        // Posts the stored mobile and password together with the push registration id.
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", account);
        requestParams.put("password", pwd);
        requestParams.put("phone_type", "1");
        String clientid = PushAgent.getInstance(MyApplication.mApp).getRegistrationId();
        requestParams.put("phone_id", clientid);  // 推送使用
        requestParams.put("code", "666666");
        requestParams.put("apptype","apptype");
        Log.i("-startactivity-","https://203.0.113.8/loginAction.do"+"?mobile="+account+"&paaword=***&phone_type=1&phone_id="+clientid+"&code=666666");
        AndroidAsyncHttpHelper.getInstance().post(this, "https://203.0.113.8/loginAction.do", requestParams, new AsyncHttpResponseHandler() {
            private JsonHolder holder;
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    // The credentials are saved again whenever a body arrives, before the state is
                    // checked.
                    MyApplication.kv.put("account",account);
                    MyApplication.kv.put("pwd",pwd);
                    Log.i("-----response成功Body---", "--responseBody--------" + new String(responseBody));
                    holder = jsonParse(responseBody);
                    if (holder != null) {
                        // Only state "101" stores user data. Other states just show the server
                        // msg.
                        if (!StringUtil.empty(holder.state) && "101".equals(holder.state)) {
                            Log.i("---已登录----","-----");
                            User user = (User) holder.data;
                            // Stored as a float, so a non-empty remain_value must parse as a
                            // number.
                            if (!StringUtil.empty(user.remain_value)) {
                                MyApplication.kv.put("remain_value",Float.parseFloat(user.remain_value));
                            }
                            MyApplication.kv.put("cons_no",user.cons_no);
                            MyApplication.kv.put("status",user.status);
                            MyApplication.kv.put("cons_name",user.cons_name);

                            String car_type = user.car_id;
                            if (!StringUtil.empty(car_type)){
                                // Car ids "1" and "2" are stored as "1". Anything else, such as
                                // "3" or an empty value, is stored as "0".
                                if (car_type.equals("1")|car_type.equals("2")){
                                    MyApplication.kv.put("car_id","1");
                                }else {
                                    MyApplication.kv.put("car_id","0");
                                }
                            } else {
                                MyApplication.kv.put("car_id","0");
                            }

                            MyApplication.Auth_amount = user.auth_amount;
                            MyApplication.Nopay_amount = user.nopay_amount;

                            retUrl = user.retUrl;
                            Log.i("------retUrl---","-----retUrl-----"+retUrl);
                            if (!StringUtil.empty(retUrl)) {
                                MyApplication.kv.put("retUrl", retUrl);
                            }

                            // The flag is set both in memory and in kv, and commit persists every
                            // put made above.
                            MyApplication.ISLOGN = true;
                            MyApplication.kv.put("isLogin",true);
                            MyApplication.kv.commit();
                        } else {
                            ToastFactory.toast(StartActivity.this, holder.msg, "failed");
                        }
                    }
                }
                // This runs after any success response, even one with a null body or a non-"101"
                // state, so the splash always moves on after 1 s.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        mMsgHandler.sendMessage(msg);
                    }
                }, SPLASH_DISPLAY_LENGTH_LOGIN);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the user is still sent to MainActivity, after the longer delay and
                // without a retUrl.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        mMsgHandler.sendMessage(msg);
                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        });
    }

    // 用户登录后显示的信息对象
    private JsonHolder jsonParse(byte[] responseBody) {
        JsonHolder holder = null;
        try {
            Gson gson = new Gson();
            Type objectType = new TypeToken<JsonHolder<User>>() {
            }.getType();
            holder = gson.fromJson(new String(responseBody), objectType);
        } catch (Exception e) {
            ToastFactory.toast(this, "服务器访问异常", "failed");
        }
        return holder;
    }
}
