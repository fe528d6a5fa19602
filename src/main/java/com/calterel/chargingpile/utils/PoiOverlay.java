/*
 * Converts a place-search result into map marker options and turns a tap on one of those markers
 * back into the place's position in the result. setData only stores the result, and nothing is
 * drawn from it until getOverlayOptions runs. Each marker carries its list index in an extra
 * Bundle. onMarkerClick reads that index back for onPoiClick, which subclasses override to handle
 * the tap.
 */
package com.calterel.chargingpile.utils;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.calterel.chargingpile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索结果的覆盖物: 最多 10 个标记, 点击标记回调 onPoiClick(序号)
 */
public class PoiOverlay extends OverlayManager {
    private static final int MAX_POI_SIZE = 10;
    private PoiResult mPoiResult = null;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // A missing result or a missing place list gives an empty options list, so no markers are
        // produced.
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return options;
        }
        // One icon descriptor is built once and shared by every marker in this batch.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.road_search);
        List<PoiInfo> pois = mPoiResult.getAllPoi();
        // The loop stops at whichever limit comes first: 25 places give markers for indices 0 to
        // 9, while 3 places give 3 markers.
        for (int i = 0; i < pois.size() && i < MAX_POI_SIZE; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            options.add(new MarkerOptions().position(pois.get(i).location).icon(icon).extraInfo(bundle));
        }
        return options;
    }

    /** 点击了第 index 个地点; 子类处理时返回 true */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A marker this overlay did not add is left unhandled, returning false without reading any
        // extras.
        if (!mOverlayList.contains(marker)) {
            return false;
        }
        // The index is the one stored when the options were built, so it addresses
        // getPoiResult().getAllPoi() directly.
        return onPoiClick(marker.getExtraInfo().getInt("index"));
    }
}
