package com.melnotia.maimai.floatwindow.manager;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.melnotia.maimai.floatwindow.FloatManager;
import com.melnotia.maimai.floatwindow.FloatingView;

/**
 * Shows the floating view as a sub-window of the resumed activity through its WindowManager. The
 * position lives in the window's layout params, which is why FloatingView reads x and y from
 * this manager instead of from the view.
 */
public class WindowFloatManager implements FloatManager {
    private final FloatingView floatingView;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private WindowManager windowManager;

    public WindowFloatManager(FloatingView floatingView) {
        this.floatingView = floatingView;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        removeFromWindow();
        windowManager = activity.getWindowManager();
        params.token = activity.getWindow().getDecorView().getWindowToken();
        if (params.token == null) {
            // The activity window is not attached yet; it will be on the next resume.
            windowManager = null;
            return;
        }
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onActivityPause(Activity activity) {
        removeFromWindow();
    }

    private void removeFromWindow() {
        if (windowManager != null && floatingView.getParent() != null) {
            windowManager.removeViewImmediate(floatingView);
        }
        windowManager = null;
    }

    @Override
    public void moveTo(float x, float y) {
        params.x = (int) x;
        params.y = (int) y;
        if (windowManager != null && floatingView.getParent() != null) {
            windowManager.updateViewLayout(floatingView, params);
        }
    }

    @Override
    public int getBottomMargin() {
        return floatingView.getBottomMargin();
    }

    @Override
    public float getX() {
        return params.x;
    }

    @Override
    public float getY() {
        return params.y;
    }
}
