/*
 * Wraps InputMethodManager and window geometry. The keyboard calls act on one view: showing
 * focuses it first, and hiding uses its window token. The height and screen-size helpers take any
 * Context. The keyboard height unwraps that context to its Activity and measures the Activity's
 * decor view.
 */
package com.melnotia.maimai.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and screen size helpers.
 */
public class KeyboardUtils2 {

    private KeyboardUtils2() {
    }

    /**
     * Focuses the view and asks the input method to show the keyboard for it.
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // requestFocus does nothing on a view that cannot take focus, so both flags are set first.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request, not a forced show, so the input method may decline it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any view of the window will do, since only its window token is passed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Height of the soft keyboard now on screen over the activity the context belongs to: the
     * part of the window hidden below the visible frame. 0 when no keyboard shows or the context
     * has no activity.
     */
    public static int getKeyboardHeight(Context context) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        // The visible frame ends above both the keyboard and the navigation bar. Example: a root
        // height of 2340 and a visible bottom of 1400 give 940 here.
        int hidden = decor.getRootView().getHeight() - visible.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decor.getRootWindowInsets();
            if (insets != null) {
                // The stable bottom inset, such as a 130 px navigation bar, is taken off, leaving
                // 810. With no keyboard the visible bottom is 2210 and the result is 0. Before
                // Android M the bar's height stays in the result.
                hidden -= insets.getStableInsetBottom();
            }
        }
        return hidden > 0 ? hidden : 0;
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics cover the full display, system bars included.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // Without a window manager, the context's resource metrics are copied instead.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    private static Activity findActivity(Context context) {
        // Follows getBaseContext through wrappers until an Activity turns up; an application
        // context ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
