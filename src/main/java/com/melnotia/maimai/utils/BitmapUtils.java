package com.melnotia.maimai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decoding of image bytes.
 */
public class BitmapUtils {

    /**
     * Decodes encoded image bytes, scaled down by powers of two until neither side is more than
     * twice the screen's longer side. Null or undecodable data gives null.
     */
    public static Bitmap decode(Context context, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int limit = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        int sample = 1;
        while (limit > 0 && (bounds.outWidth / sample > limit || bounds.outHeight / sample > limit)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
