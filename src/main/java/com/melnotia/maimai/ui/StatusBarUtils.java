package com.melnotia.maimai.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallevex.keke.R;

/**
 * Status bar helpers: colour, transparency, light or dark icons, and the bar's height. A view
 * handed to setStatusBarColor gets the status bar height as extra top padding once, so a title
 * bar can run under a transparent or coloured status bar.
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Colours the status bar and lays the content out under it. The given view (a title bar) is
     * padded by the status bar height, so its own background fills the area behind the bar.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color, View fitView) {
        setStatusBarColor(activity, color);
        if (activity == null || fitView == null) {
            return;
        }
        layoutUnderStatusBar(activity);
        if (!Boolean.TRUE.equals(fitView.getTag(R.id.ui_tag_status_bar_padded))) {
            fitView.setTag(R.id.ui_tag_status_bar_padded, Boolean.TRUE);
            fitView.setPadding(fitView.getPaddingLeft(),
                    fitView.getPaddingTop() + getStatusBarHeight(activity),
                    fitView.getPaddingRight(), fitView.getPaddingBottom());
        }
    }

    /**
     * A transparent status bar over the content, with the given view moved below it.
     */
    public static void fitStatusBar(Activity activity, View fitView) {
        setStatusBarColor(activity, Color.TRANSPARENT, fitView);
    }

    public static void setTranslucent(Activity activity) {
        setTranslucent(activity, true);
    }

    /**
     * true: transparent status bar with the content drawn under it. false: the translucent window
     * flag is cleared and the bar keeps its colour.
     */
    public static void setTranslucent(Activity activity, boolean translucent) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (translucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            layoutUnderStatusBar(activity);
        }
    }

    /**
     * light true: dark icons for a light status bar. false: the default light icons.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    private static void layoutUnderStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
