// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的图例组件。
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        LINE
    }

    private LegendForm form = LegendForm.LINE;

    /**
     * Stored; no legend is drawn.
     */
    public void setForm(LegendForm form) {
        this.form = form;
    }
}
