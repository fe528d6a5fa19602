/*
 * Decodes an image file at a reduced size, keeping memory down for large photos.
 */
package com.calterel.chargingpile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片压缩
 */
public class Bimp {

    /**
     * 按 2 的倍数缩小，直到宽高都不超过 1000
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int i = 0;
        // For a 4000×3000 image, i goes to 2 because 4000>>2 = 1000 is no longer above the limit.
        // inSampleSize 4 then gives 1000×750.
        while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
            i++;
        }
        options.inSampleSize = 1 << i;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
