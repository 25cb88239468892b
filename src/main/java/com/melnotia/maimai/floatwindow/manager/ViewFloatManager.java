package com.melnotia.maimai.floatwindow.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.melnotia.maimai.floatwindow.FloatManager;
import com.melnotia.maimai.floatwindow.FloatingView;

/**
 * Shows the floating view inside the resumed activity's content frame (android.R.id.content), so
 * no overlay permission is needed. The view moves from activity to activity with resume and pause;
 * its position is the view's own translation.
 */
public class ViewFloatManager implements FloatManager {
    private final FloatingView floatingView;

    public ViewFloatManager(FloatingView floatingView) {
        this.floatingView = floatingView;
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ViewParent parent = floatingView.getParent();
        if (parent == content) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(floatingView);
        }
        content.addView(floatingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        floatingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityPause(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only detaches from the pausing activity; a view already moved on stays where it is.
        if (content != null && floatingView.getParent() == content) {
            content.removeView(floatingView);
        }
    }

    @Override
    public void moveTo(float x, float y) {
        floatingView.setX(x);
        floatingView.setY(y);
    }

    @Override
    public int getBottomMargin() {
        return floatingView.getBottomMargin();
    }

    @Override
    public float getX() {
        return floatingView.getX();
    }

    @Override
    public float getY() {
        return floatingView.getY();
    }
}
