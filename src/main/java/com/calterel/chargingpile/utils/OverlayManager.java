/*
 * Shows a set of map overlays on a BaiduMap, removes them again, and recentres the map on them.
 * Subclasses supply the overlays through getOverlayOptions, and the added markers are kept in
 * mOverlayList. addToMap, removeFromMap and zoomToSpan all work from that list, so zoomToSpan
 * reflects the last addToMap.
 */
package com.calterel.chargingpile.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖物管理: 把一组覆盖物加到百度地图上、移除, 并把地图移到它们中间
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap mBaiduMap;
    protected List<Marker> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** 要加到地图上的覆盖物 */
    public abstract List<OverlayOptions> getOverlayOptions();

    public void addToMap() {
        // The previous markers are cleared first, so calling this again replaces the overlays
        // instead of duplicating them.
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    public void removeFromMap() {
        for (Marker marker : mOverlayList) {
            marker.remove();
        }
        mOverlayList.clear();
    }

    /** 地图中心移到所有覆盖物的中间 */
    public void zoomToSpan() {
        if (mOverlayList.isEmpty()) {
            return;
        }
        // The starting values are the ends of the latitude and longitude ranges, so the first
        // marker sets both bounds.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker marker : mOverlayList) {
            LatLng p = marker.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // Only the centre moves, and the zoom level is unchanged. For example, markers at (30,120)
        // and (32,124) centre the map at (31,122).
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
    }
}
