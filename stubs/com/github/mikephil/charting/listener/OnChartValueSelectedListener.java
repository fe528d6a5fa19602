// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的选值回调接口。
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
