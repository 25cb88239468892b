package com.melnotia.maimai.utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.widget.TextView;

/**
 * Right-to-left handling for the app language (Arabic).
 */
public class RtlUtils {

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(LocaleUtils.getLocale()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Swaps the left and right insets of an item decoration in RTL.
     */
    public static void applyRtl(Rect outRect) {
        if (isRtl()) {
            int left = outRect.left;
            outRect.left = outRect.right;
            outRect.right = left;
        }
    }

    /**
     * Sets compound drawables given for left-to-right; in RTL the left and right ones trade
     * places. A drawable without bounds gets its intrinsic size.
     */
    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        withBounds(left);
        withBounds(top);
        withBounds(right);
        withBounds(bottom);
        if (isRtl()) {
            view.setCompoundDrawables(right, top, left, bottom);
        } else {
            view.setCompoundDrawables(left, top, right, bottom);
        }
    }

    /**
     * The same with drawable resources; 0 means none.
     */
    public static void setCompoundDrawables(TextView view, int left, int top, int right, int bottom) {
        setCompoundDrawables(view, drawable(view, left), drawable(view, top), drawable(view, right), drawable(view, bottom));
    }

    private static Drawable drawable(TextView view, int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(view.getContext(), resId);
    }

    private static void withBounds(Drawable drawable) {
        if (drawable != null && drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }
}
