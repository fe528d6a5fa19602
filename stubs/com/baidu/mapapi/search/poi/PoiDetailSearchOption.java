// Stand-in for the Baidu search SDK: a place detail search by uid.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String poiUid;

    public PoiDetailSearchOption poiUid(String uid) {
        poiUid = uid;
        return this;
    }
}
