// 替身(stand-in)：代替 lidong PhotoPicker (com.lidong.photopicker) 的拍照管理类；本应用只构造它，不调用其它成员。
package com.lidong.photopicker;

import android.content.Context;

public class ImageCaptureManager {

    public ImageCaptureManager(Context context) {
    }
}
