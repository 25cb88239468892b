package com.melnotia.maimai.res.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.melnotia.maimai.core.app.AppContext;

/**
 * Reads the app's resources through the application context: strings, colours, dimensions,
 * drawables, resources looked up by name, and dp to pixel conversion.
 */
public class ResourceUtils {

    public static String getString(int resId) {
        return AppContext.get().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return AppContext.get().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppContext.get(), resId);
    }

    public static int getDimenPixels(int resId) {
        return AppContext.get().getResources().getDimensionPixelSize(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppContext.get(), resId);
    }

    /**
     * The id of the drawable (or, failing that, the mipmap) with this name, or 0 when there is
     * none.
     */
    public static int getResourceId(String name) {
        Context context = AppContext.get();
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }

    /**
     * Decodes the drawable with this name; null when there is none.
     */
    public static Bitmap getBitmap(String name) {
        int id = getResourceId(name);
        if (id == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(AppContext.get().getResources(), id);
    }

    public static int dp2px(float dp) {
        return dp2px(AppContext.get(), dp);
    }

    /**
     * Rounds to the nearest pixel. A null context falls back to the application's metrics.
     */
    public static int dp2px(Context context, float dp) {
        if (context == null) {
            context = AppContext.get();
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
