// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的 X 轴组件。
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
