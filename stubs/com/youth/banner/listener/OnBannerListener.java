// 替身(stand-in)：代替 youth Banner 1.4 (com.youth.banner) 的点击回调接口。
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
