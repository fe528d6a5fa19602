// 替身(stand-in)：代替 MPAndroidChart 3.x (com.github.mikephil.charting) 的数据点。
package com.github.mikephil.charting.data;

/**
 * Entry is immutable here; MPAndroidChart's Entry has setX and setY.
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
