// Stand-in for the Baidu navigation SDK: hands a navigation from start to end point to the Baidu Maps app
// (package com.baidu.BaiduMap) through an ACTION_VIEW intent; without that app it throws.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaiduMapNavigation {
    static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app not installed");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + option.startPoint + "&destination=" + option.endPoint + "&mode=driving&coord_type=bd09ll"));
        intent.setPackage(BAIDU_MAP_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void finish(Context context) {
    }
}
