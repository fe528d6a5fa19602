// Stand-in for the Baidu navigation SDK: thrown when the Baidu Maps app, which does the navigating, is not installed.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
