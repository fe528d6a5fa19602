package com.calterel.chargingpile.base;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类，标题栏由各页面自己的 MyTitleView 绘制
 */
public class BaseActivity extends AppCompatActivity {

    // 初始化界面，需要的子类在 setContentView 之后自己调用
    public void initUI() {
    }
}
