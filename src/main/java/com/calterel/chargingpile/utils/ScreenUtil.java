/*
 * Sorts the device into a ScreenTypes level from its pixel width and height, then turns that level
 * into fixed sizes and codes for the UI: the pair getEWM returns, a link radius, charging ring
 * values, an ad image type and gallery columns. getLevel computes the level; getEWM and
 * getGalleryColumns read it from MyApplication.mApp.screenTypes, while the other lookups take it
 * as an argument. The dp, px and sp converters round using the device density.
 */
package com.calterel.chargingpile.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.calterel.chargingpile.myApplication.MyApplication;

public class ScreenUtil {
    /**
     * 屏幕分辨率
     * 不同分辨率不同处理
     */
    public enum ScreenTypes {
        /**
         * LEVEL_NONE and LEVEL_SEVEN are never returned by getLevel, so the lookups send them to
         * their default branches.
         */
        LEVEL_NONE,
        LEVEL_ONE,
        LEVEL_TWO,
        LEVEL_THREE,
        LEVEL_FOUR,
        LEVEL_FIVE,
        LEVEL_SIX,
        LEVEL_SEVEN

    }

    //默认宽度  ,720*1280分辨率
    private static final int DEFAULT_WIDTH = 720;
    //默认高度
    private static final int DEFAULT_HEIGHT = 1280;


    /**
     * 根据机型的不同来调节屏幕的宽高
     * <p/>
     * 二维码显示宽高
     *
     * @return
     */
    public static int[] getEWM() {
        // Index 0 holds the larger value and index 1 the smaller; levels not listed, such as
        // LEVEL_NONE and LEVEL_SEVEN, get 480 and 360.
        int[] iconInfo = new int[2];
        switch (MyApplication.mApp.screenTypes) {
            case LEVEL_ONE:
                iconInfo[0] = 266;
                iconInfo[1] = 200;
                break;
            case LEVEL_TWO:
            // LEVEL_TWO falls through, so both levels share 400 by 300.
            case LEVEL_THREE:
                iconInfo[0] = 400;
                iconInfo[1] = 300;
                break;
            case LEVEL_FOUR:
                iconInfo[0] = 456;
                iconInfo[1] = 342;

                break;
            case LEVEL_FIVE:
                iconInfo[0] = 620;
                iconInfo[1] = 450;
                break;
            case LEVEL_SIX:
                iconInfo[0] = 900;
                iconInfo[1] = 675;
                break;
            default:
                iconInfo[0] = 480;
                iconInfo[1] = 360;
                break;
        }
        return iconInfo;
    }

    /**
     * 根据机型的不同来调节连接半径大小
     *
     * @return
     */
    public static int getLinkRadius(ScreenTypes screenType) {
        // LEVEL_FOUR breaks without assigning and keeps this starting value of 31, the same as
        // LEVEL_FIVE and the default.
        int radius = 31;
        switch (screenType) {
            case LEVEL_ONE:
                radius = 20;
                break;
            case LEVEL_TWO:
                radius = 24;
                break;
            case LEVEL_THREE:
                radius = 28;
                break;
            case LEVEL_FOUR:
                break;
            case LEVEL_FIVE:
                radius = 31;
                break;
            case LEVEL_SIX:
                radius = 45;
                break;
            default:
                radius = 31;
                break;
        }
        return radius;
    }

    /**
     * 获取充电环的各项数据
     *
     * @param screenType
     * @return
     */
    public static int[] getCirclePieInfo(ScreenTypes screenType) {
        // LEVEL_ONE to LEVEL_THREE share the smaller set; every other level, LEVEL_FOUR included,
        // gets 38, 40, 92, 98, 166.
        int[] iconInfo = new int[5];
        switch (screenType) {
            case LEVEL_ONE:
            case LEVEL_TWO:
            case LEVEL_THREE:
                iconInfo[0] = 32;
                iconInfo[1] = 34;
                iconInfo[2] = 82;
                iconInfo[3] = 88;
                iconInfo[4] = 140;
                break;
            case LEVEL_FIVE:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
            case LEVEL_SIX:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
            default:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
        }
        return iconInfo;
    }


    /**
     * 根据机型的不同调节图片大小
     *
     * @return
     */
    public static String getAdImgType(ScreenTypes screenType) {
        // Returns a string code rather than a size: "5" for levels one to three, "2" for four, "3"
        // for six and "4" otherwise.
        String imageType = "4";
        switch (screenType) {
            case LEVEL_ONE:
            case LEVEL_TWO:
            case LEVEL_THREE:
                imageType = "5";
                break;
            case LEVEL_FOUR:
                imageType = "2";
                break;
            case LEVEL_FIVE:
                imageType = "4";
                break;
            case LEVEL_SIX:
                imageType = "3";
                break;
            default:
                imageType = "4";
                break;
        }
        return imageType;
    }

    /***
     * 获取图库列数
     *
     * @return
     */
    public static int getGalleryColumns() {
        // Four columns up to LEVEL_FOUR; five for LEVEL_FIVE, LEVEL_SIX and any other level.
        int num = 4;
        switch (MyApplication.mApp.screenTypes) {
            case LEVEL_ONE:
            case LEVEL_TWO:
            case LEVEL_THREE:
            case LEVEL_FOUR:
                num = 4;
                break;
            case LEVEL_FIVE:
            case LEVEL_SIX:
                num = 5;
                break;
            default:
                num = 5;
                break;
        }
        return num;
    }

    /**
     * 初始化辨率
     */
    public static ScreenTypes getLevel() {
        // Uses the application object, so MyApplication.mApp must be set before this runs.
        int W = getScreenWidth(MyApplication.mApp);// 当前屏幕宽度
        int H = getScreenHeight(MyApplication.mApp);// 当前屏幕高度

        // Width is checked first, and height matters only for widths from 480 to 539: 720x1280
        // gives LEVEL_FIVE, 480x854 LEVEL_THREE and 480x800 LEVEL_TWO, while 480x782 drops to
        // LEVEL_ONE and any width under 320 falls through to LEVEL_TWO.
        if (W >= 1080) {
            return ScreenTypes.LEVEL_SIX;
        } else if (W >= 700) {
            return ScreenTypes.LEVEL_FIVE;
        } else if (W >= 540) {
            return ScreenTypes.LEVEL_FOUR;
        } else if (W >= 480 && H >= 800) {
            if (H >= 854) {
                return ScreenTypes.LEVEL_THREE;
            } else {
                return ScreenTypes.LEVEL_TWO;
            }
        } else if (W >= 320) {
            return ScreenTypes.LEVEL_ONE;
        }
        return ScreenTypes.LEVEL_TWO;
    }

    /***
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        int W = mDisplay.getWidth();// 当前屏幕宽度
        // A reported width of 0 is replaced by 720 so that getLevel still gets a usable value.
        if (W == 0) {
            W = DEFAULT_WIDTH;
        }
        return W;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        // Reads from the application object, not the context argument, so the context passed in
        // does not change the result.
        WindowManager windowManager = (WindowManager) MyApplication.mApp.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();
        int H = mDisplay.getHeight();// 当前屏幕高度
        if (H == 0) {
            H = DEFAULT_HEIGHT;
        }
        return H;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px像素
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, cut to 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /***
     * 转换sp(文字大小)
     *
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so the same number as sp can give
        // more pixels than dip2px would give for it as dp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
