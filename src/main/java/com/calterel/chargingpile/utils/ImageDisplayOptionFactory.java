/*
 * Maps an integer display type to a Universal Image Loader DisplayImageOptions set: getInstance
 * dispatches on the TYPE_ constants to one builder method each, and every call builds a new
 * options object. The sets differ in placeholder drawables, memory and disk caching, power-of-two
 * downsampling and EXIF handling. An unknown type code yields null.
 */
package com.calterel.chargingpile.utils;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calterel.chargingpile.R;

public class ImageDisplayOptionFactory {

    public final static int TYPE_LOGO = 1;

    public final static int TYPE_DISCOUNT = 2;

    public final static int TYPE_SPLASH_AD = 3;

    public final static int TYPE_USEDCAR = 4;

    public final static int TYPE_PRO_IMG = 5;

    public final static int TYPE_THUMB = 6;

    public final static int TYPE_LOCAL = 7;

    public final static int TYPE_THUMB_FINAL = 8;

    /**
     * One static instance, handed to the builder in creatLocalThumbImgOption on every call.
     */
    public static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();

    /**
     * Returns null for any code outside 1 to 8, such as 0 or 9, so a caller passing an unchecked
     * value must handle null.
     */
    public static DisplayImageOptions getInstance(int displayTyep) {
        DisplayImageOptions options = null;
        if (displayTyep == TYPE_DISCOUNT) {
            options = creatDiscountImgOption();
        } else if (displayTyep == TYPE_LOGO) {
            options = creatLogoImgOption();
        } else if (displayTyep == TYPE_SPLASH_AD) {
            options = creatSplashAdOption();
        } else if (displayTyep == TYPE_USEDCAR) {
            options = creatUsedCarImgOption();
        } else if (displayTyep == TYPE_PRO_IMG) {
            options = creatProImgOption();
        } else if (displayTyep == TYPE_THUMB) {
            options = creatLocalThumbImgOption();
        } else if (displayTyep == TYPE_LOCAL) {
            options = creatLocalImgOption();
        } else if (displayTyep == TYPE_THUMB_FINAL) {
            options = creatLocalFinalImgOption();
        }
        return options;
    }

    /**
     * Caches in memory and on disk but sets no placeholder drawables for loading, empty URI or
     * failure.
     */
    public static DisplayImageOptions creatDiscountImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        return options;
    }

    /**
     * Uses the launcher icon for loading, empty URI and failure; showStubImage and cacheOnDisc are
     * older names in this library for the loading image and disk caching.
     */
    public static DisplayImageOptions creatUsedCarImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        return options;
    }

    /**
     * The same top_loading drawable stands in for loading, empty URI and failure.
     */
    public static DisplayImageOptions creatLogoImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.top_loading)
                .showImageForEmptyUri(R.drawable.top_loading)
                .showImageOnFail(R.drawable.top_loading)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
        return options;
    }

    /**
     * Not cached in memory or on disk, and decoded at a power-of-two fraction of the source size
     * (1/2, 1/4 and so on) rather than at an exact scale.
     */
    private static DisplayImageOptions creatLocalThumbImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .decodingOptions(decodingOptions)
                .build();
        return options;
    }

    /**
     * Like the thumbnail set but cached in memory and without the shared decodingOptions, with
     * pic_loading_s as the empty-URI and failure image.
     */
    private static DisplayImageOptions creatLocalFinalImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic_loading_s)
                .showImageOnFail(R.drawable.pic_loading_s)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true).build();
        return options;
    }

    public static DisplayImageOptions creatSplashAdOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisc(true).build();
        return options;
    }

    /**
     * considerExifParams makes the loader apply the photo's EXIF orientation, so rotated camera
     * photos display upright.
     */
    public static DisplayImageOptions creatProImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .build();
        return options;
    }

    /**
     * Only EXIF orientation is set; there is no caching and there are no placeholders.
     */
    public static DisplayImageOptions creatLocalImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .build();
        return options;
    }

}
