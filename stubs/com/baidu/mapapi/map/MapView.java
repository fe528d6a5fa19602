// Stand-in for the Baidu map SDK: the map View. Draws the markers and the my-location point at their projected
// positions; a drag moves the map, a tap on a marker clicks it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {
    private static final int DOT = 16;
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Scale and zoom controls are never shown, whatever is passed, unlike the Baidu MapView.
     */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    // 销毁后不再通知尚未送出的状态变化
    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    // 标记所占区域: 图标底边中点在标记位置; 无图标时为圆点
    private Rect bounds(Marker m, Projection p) {
        Point pt = p.toScreenLocation(m.getPosition());
        Bitmap b = m.icon == null ? null : m.icon.getBitmap(getResources());
        if (b == null) {
            return new Rect(pt.x - DOT, pt.y - DOT, pt.x + DOT, pt.y + DOT);
        }
        return new Rect(pt.x - b.getWidth() / 2, pt.y - b.getHeight(), pt.x + b.getWidth() / 2, pt.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stub draws a plain background with no map tiles, whereas the Baidu MapView draws the
        // map itself.
        canvas.drawColor(0xFFF2EFE9);
        Projection p = map.getProjection();
        paint.setColor(Color.RED);
        for (Marker m : map.getMarkers()) {
            Rect r = bounds(m, p);
            Bitmap b = m.icon == null ? null : m.icon.getBitmap(getResources());
            if (b != null) {
                canvas.drawBitmap(b, r.left, r.top, null);
            } else {
                canvas.drawCircle(r.centerX(), r.centerY(), DOT, paint);
            }
        }
        MyLocationData d = map.myLocationData;
        if (map.myLocationEnabled && d != null) {
            Point pt = p.toScreenLocation(new LatLng(d.latitude, d.longitude));
            paint.setColor(Color.BLUE);
            // My location is drawn as a plain dot, with no accuracy circle, direction arrow or
            // custom icon.
            canvas.drawCircle(pt.x, pt.y, DOT / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only a one-finger drag and a tap are handled: there is no pinch or double-tap zoom,
        // unlike the Baidu MapView.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.dragStart();
                }
                if (dragging) {
                    map.dragBy(e.getX() - lastX, e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.dragEnd();
                } else {
                    // 最上面的标记先得到点击
                    Projection p = map.getProjection();
                    List<Marker> markers = map.getMarkers();
                    for (int i = markers.size() - 1; i >= 0; i--) {
                        if (bounds(markers.get(i), p).contains((int) e.getX(), (int) e.getY())) {
                            map.performMarkerClick(markers.get(i));
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
