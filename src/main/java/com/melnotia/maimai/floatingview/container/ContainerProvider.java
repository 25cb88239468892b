package com.melnotia.maimai.floatingview.container;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * The frame a floating view is shown in: the content frame of the activity on top.
 */
public class ContainerProvider {

    /**
     * Null when no activity is shown.
     */
    public static FrameLayout get() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) {
            return null;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return content instanceof FrameLayout ? (FrameLayout) content : null;
    }
}
