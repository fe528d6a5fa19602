// Stand-in for the Baidu search SDK: a route line; only the type is used.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
