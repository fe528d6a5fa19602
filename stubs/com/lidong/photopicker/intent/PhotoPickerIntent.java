// 替身(stand-in)：代替 lidong PhotoPicker (com.lidong.photopicker) 的启动 Intent：打开 PhotoPickerActivity，设置项放进 extras。
package com.lidong.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra("select_model", model);
    }

    public void setShowCarema(boolean show) {
        putExtra("show_camera", show);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra("default_list", paths);
    }
}
