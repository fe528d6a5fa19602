/*
 * ScrollView with a header that stretches when pulled and a title bar that fades in while
 * scrolling. setHeader supplies the header image plus two layouts that resize with it, and reads
 * the image's intrinsic height as the resting height; bindActionBar supplies the title bar and its
 * background drawable. Pulling down at the top grows the header, frame and title layouts together
 * in overScrollBy, and lifting or cancelling the touch animates all three back toward the resting
 * height. setHeader must run before a pull at the top or a release, because those paths use the
 * two layouts without null checks.
 */
package com.calterel.chargingpile.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class FlexiableScrollView extends ScrollView {

    private ImageView header;
    private int headerHeight;
    private FrameLayout frameLayout;
    private RelativeLayout main_fl_title;
    /**
     * Resting header height in pixels, taken from the image's intrinsic height; it is both the
     * target of the spring-back and the scroll distance at which the title bar turns opaque. Only
     * the header-taking two-argument constructor and setHeader set it; otherwise it stays 0.
     */
    private int originalHeight;
    private int originalHeights;
    private Drawable mDrawable;   //标题栏背景图
    private MyTitleView mActionBar;     //标题栏

    /**
     * Reads the drawable's intrinsic height at once, so the ImageView must already have a
     * drawable; the two layouts stay null, so setHeader is still needed before a pull or release.
     */
    public FlexiableScrollView(Context context, ImageView header) {
        super(context);
        this.header = header;
        headerHeight = header.getMeasuredHeight();
        originalHeight = header.getDrawable().getIntrinsicHeight(); //头部图片原始高度
        originalHeights = header.getDrawable().getIntrinsicHeight(); //头部图片原始高度
    }

    /**
     * Stores the header but leaves originalHeight at 0 until setHeader is called.
     */
    public FlexiableScrollView(Context context, AttributeSet attrs, ImageView header) {
        super(context, attrs);
        this.header = header;
    }

    public void setHeader(ImageView header, FrameLayout frameLayout, RelativeLayout main_fl_title) {

        this.header = header;
        this.frameLayout = frameLayout;
        this.main_fl_title = main_fl_title;
        headerHeight = header.getHeight();
        originalHeight=header.getDrawable().getIntrinsicHeight(); //头部图片原始高度
        Log.i("---调用到此处--","---originalHeight---"+originalHeight+"---drawableHeight--"+headerHeight);
    }

    public FlexiableScrollView(Context context) {
        super(context);
    }

    public FlexiableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FlexiableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ScrollView滑动回调
     *
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing changes until bindActionBar has supplied both the title bar and its drawable.
        if (mActionBar != null && mDrawable != null) {
            mDrawable.setAlpha(evaluateAlpha(t));
            mActionBar.setBackgroundDrawable(mDrawable);
        }
    }
    /**
     * 根据滑动距离计算背景透明度
     *
     * @param scrollY ScrollView滑动高度
     * @return alpha 值（0-255之间）0为完全透明，255为不透明
     */
    private int evaluateAlpha(int scrollY) {
        int alpha;
        // Past the resting height the bar is fully opaque; below it alpha grows linearly, e.g.
        // originalHeight 300 and scrollY 150 give 38250 / 300 = 127.5, cast down to 127. With
        // originalHeight 0, any positive scrollY takes this branch and scrollY 0 gives 0/0f, which
        // casts to 0.
        if (scrollY > originalHeight) {
            alpha = 255;
        } else {
            alpha = (int) ((scrollY*255)/(float) originalHeight);
        }
        return alpha;
    }
    /**
     * scrollView各种回弹的条件都在这个函数里判断，要实现下拉放大的特性，一定要重写这个函数
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
                                   int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {

        // A finger drag with negative deltaY at the top (scrollY 0) grows the header by a third of
        // the delta. For deltaY -31 the compound assignment truncates to +10 px.
        if (isTouchEvent && deltaY < 0 && scrollY == 0) {
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            layoutParams.height += Math.abs(deltaY / 3f);
            header.requestLayout();
            // The frame and title layouts copy the header's new height, so all three stay equal.
            frameLayout.getLayoutParams().height = header.getLayoutParams().height;
            frameLayout.requestLayout();
            main_fl_title.getLayoutParams().height=header.getLayoutParams().height;
            main_fl_title.requestLayout();
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
    /**
     * 增加回弹的效果
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (header == null) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 回弹时间
                final long DEFAULT_DURATION = 700;

                // 回弹过程用到的插值器
                final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

                // 动画的目标值
                final int level = 1;

                // 用一个属性动画去做滑动的过渡
                ValueAnimator valueAnimator = ValueAnimator.ofInt(level);

                // A new animator is built on every release; only its fraction is used, never its
                // animated int value.
                valueAnimator.setDuration(DEFAULT_DURATION);

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @TargetApi(12)
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Log.i("---调用到此处1--","---header.getLayoutParams().height---"+header.getLayoutParams().height);
                        // Each frame subtracts the remaining excess times the fraction, truncated
                        // to int: height 400, resting 300 and fraction 0.5 give 400 - 50 = 350.
                        // When the fraction reaches 1 the height lands exactly on originalHeight.
                        header.getLayoutParams().height -= ((header.getLayoutParams().height - originalHeight) * animation.getAnimatedFraction());
                        Log.i("---调用到此处2--","---header.getLayoutParams().height---"+header.getLayoutParams().height);
                        header.requestLayout();
                        frameLayout.getLayoutParams().height = header.getLayoutParams().height;
                        frameLayout.requestLayout();
                        main_fl_title.getLayoutParams().height=header.getLayoutParams().height;
                        main_fl_title.requestLayout();
                    }
                });
                valueAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
                valueAnimator.start();

                break;
        }

        // The event still goes to ScrollView, so the release is handled there too, for example as
        // a fling.
        return super.onTouchEvent(event);
    }

    /**
     * 替代setActionBar()
     */
    @TargetApi(16)
    public void bindActionBar(MyTitleView mActionBar, Drawable mDrawable) {
        // Alpha starts at 0 so the title bar is transparent until the first scroll change;
        // onScrollChanged later changes the alpha of this same drawable and sets it again.
        this.mActionBar = mActionBar;
        this.mDrawable = mDrawable;
        this.mDrawable.setAlpha(0);
        this.mActionBar.setBackground(this.mDrawable);
    }

    @TargetApi(21)
    public FlexiableScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
