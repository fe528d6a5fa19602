// Stand-in for the Baidu search SDK: the answer to a detail search by uid (found or not).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    PoiDetailResult(boolean found) {
        error = found ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
    }
}
