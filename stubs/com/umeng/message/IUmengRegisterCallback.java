// 替身(stand-in)：代替友盟推送 SDK (Umeng push, com.umeng.message) 的注册回调接口。
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
