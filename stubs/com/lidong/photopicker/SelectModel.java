// 替身(stand-in)：代替 lidong PhotoPicker (com.lidong.photopicker) 的选择模式，本应用只用单选。
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE
}
