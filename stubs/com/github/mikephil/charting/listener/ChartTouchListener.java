// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的触摸监听类，本应用只用到其中的手势枚举类型。
package com.github.mikephil.charting.listener;

public class ChartTouchListener {

    /** 只作类型用 */
    public enum ChartGesture {
    }
}
