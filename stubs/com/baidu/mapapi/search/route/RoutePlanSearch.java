// Stand-in for the Baidu search SDK: route planning; only made, never asked.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }
}
