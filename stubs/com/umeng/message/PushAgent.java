// 替身(stand-in)：代替友盟推送 SDK (Umeng push, com.umeng.message) 的 PushAgent，只有本应用调用的成员。
// 设备令牌在本机生成并存在 SharedPreferences 里；推送服务器不在此重建。
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS = "umeng_push";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        // 每个 Application 一个实例
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** 注册：没有令牌时生成一个(UUID 的 16 进制串)并保存，然后回调 onSuccess */
    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString(KEY_TOKEN, token).apply();
        }
        // Calls onSuccess before register returns and never calls onFailure, whereas the Umeng SDK
        // reports the result later, after contacting its servers, and can report a failure.
        callback.onSuccess(token);
    }

    /** 注册前返回 "" */
    public String getRegistrationId() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
