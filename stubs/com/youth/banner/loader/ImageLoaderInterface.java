// 替身(stand-in)：代替 youth Banner 1.4 (com.youth.banner) 的图片加载接口。
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Unlike Banner's, this interface does not extend Serializable.
 */
public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
