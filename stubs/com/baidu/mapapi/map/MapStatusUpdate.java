// Stand-in for the Baidu map SDK: a change of the map status (a new centre, or a zoom step).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, float zoomBy) {
        this.target = target;
        this.zoomBy = zoomBy;
    }

    MapStatus apply(MapStatus status) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom + zoomBy));
        return new MapStatus(target != null ? target : status.target, zoom);
    }
}
