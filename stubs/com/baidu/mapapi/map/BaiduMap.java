// Stand-in for the Baidu map SDK: the map shown by a MapView. Keeps the map status (centre, zoom), the markers and
// the my-location data; status changes and marker clicks reach the registered listeners.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final MapView view;
    final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    int mapType = MAP_TYPE_NORMAL;
    MyLocationConfiguration locationConfiguration;
    boolean myLocationEnabled;
    MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        // The type is only kept: drawing ignores it, while Baidu's map changes its tiles with it.
        this.mapType = mapType;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        // The configuration is only kept: a FOLLOWING mode does not recentre the map on new
        // location data here, as it does in the Baidu SDK.
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(update);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Unlike the Baidu SDK, this does not animate: the status jumps at once, as with
        // setMapStatus.
        change(update);
    }

    // 状态立即改变; 改变时登记的监听者随后在主线程收到 start/change/finish, 同地图移动
    private void change(MapStatusUpdate update) {
        final MapStatus from = status;
        final MapStatus to = update.apply(status);
        status = to;
        view.invalidate();
        final OnMapStatusChangeListener listener = statusListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapStatusChangeStart(from);
                    listener.onMapStatusChange(to);
                    listener.onMapStatusChangeFinish(to);
                }
            });
        }
    }

    // 手势拖动 (MapView 调用)
    void dragStart() {
        if (statusListener != null) statusListener.onMapStatusChangeStart(status);
    }

    void dragBy(float dx, float dy) {
        double d = Projection.degreesPerPixel(status.zoom);
        status = new MapStatus(new LatLng(status.target.latitude + dy * d, status.target.longitude - dx * d), status.zoom);
        view.invalidate();
        if (statusListener != null) statusListener.onMapStatusChange(status);
    }

    void dragEnd() {
        if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker(this, (MarkerOptions) options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    void removeMarker(Marker marker) {
        markers.remove(marker);
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    /** The markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** A click on a marker (MapView's touch handling, or a test): goes to the registered listener. */
    public boolean performMarkerClick(Marker marker) {
        return markerListener != null && markerListener.onMarkerClick(marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
