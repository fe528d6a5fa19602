// 替身(stand-in)：代替 youth Banner 1.4 (com.youth.banner) 的轮播控件，只有本应用调用的成员。
// start() 时通过给定的 ImageLoader 为每张图建一个视图，横排显示；点第 i 张回调 OnBannerClick(i)。
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final LinearLayout imageLayout;
    private List<?> imageUrls = new ArrayList<>();
    private ImageLoaderInterface<?> imageLoader;
    private OnBannerListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(imageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface<?> imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows every image at once, side by side, each taking an equal share of the width, whereas
     * the library's Banner pages through them one at a time in a ViewPager that loops and plays
     * automatically.
     */
    public Banner start() {
        imageLayout.removeAllViews();
        for (int i = 0; i < imageUrls.size(); i++) {
            addImage(imageLoader, imageUrls.get(i), i);
        }
        return this;
    }

    private <T extends View> void addImage(ImageLoaderInterface<T> loader, Object path, final int position) {
        T view = loader.createImageView(getContext());
        loader.displayImage(getContext(), path, view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            }
        });
        imageLayout.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }
}
