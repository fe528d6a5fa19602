// Stand-in for the Baidu map SDK: view pixels <-> lat/lng, a linear mapping around the map's centre
// with a degrees-per-pixel that halves at each zoom level (256 px for the whole world at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus s = map.getMapStatus();
        double d = degreesPerPixel(s.zoom);
        return new LatLng(s.target.latitude - (point.y - height() / 2.0) * d,
                s.target.longitude + (point.x - width() / 2.0) * d);
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus s = map.getMapStatus();
        double d = degreesPerPixel(s.zoom);
        return new Point((int) Math.round(width() / 2.0 + (latLng.longitude - s.target.longitude) / d),
                (int) Math.round(height() / 2.0 - (latLng.latitude - s.target.latitude) / d));
    }

    // 视图未布局时按屏幕大小
    private int width() {
        int w = map.view.getWidth();
        return w > 0 ? w : map.view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int h = map.view.getHeight();
        return h > 0 ? h : map.view.getResources().getDisplayMetrics().heightPixels;
    }
}
