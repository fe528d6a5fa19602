/*
 * Implements the banner library's image loading hook with Glide, which loads the given path into
 * the ImageView.
 */
package com.calterel.chargingpile.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * 首页 banner 的图片加载器，用 Glide 显示
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
