// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的图表描述组件。
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    /**
     * Stored; never drawn.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
