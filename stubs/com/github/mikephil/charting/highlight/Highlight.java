// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的选中标记(本应用只用作类型)。
package com.github.mikephil.charting.highlight;

public class Highlight {
}
