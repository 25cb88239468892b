package com.melnotia.maimai.floatingview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Keeps one floating view and the frame it is shown in. Subclasses say how the view is built
 * (create), shown (show) and dropped (remove); attach and detach move it between frames, e.g. the
 * root frame of a screen while that screen exists.
 */
public abstract class FloatingViewManager {
    protected static volatile FloatingViewManager instance;

    protected FloatingMagnetView view;
    protected FrameLayout container;
    private FloatingViewListener listener;

    public abstract FloatingViewManager show();

    public abstract FloatingViewManager remove();

    public abstract void create(Context context);

    public FloatingMagnetView getView() {
        return view;
    }

    /**
     * Makes this frame the container; an existing view moves into it.
     */
    public FloatingViewManager attach(FrameLayout container) {
        if (container == null) {
            return this;
        }
        this.container = container;
        if (view != null && view.getParent() != container) {
            addToContainer(view);
        }
        return this;
    }

    /**
     * Takes the view out of this frame and forgets the frame, if it is the current container.
     */
    public FloatingViewManager detach(FrameLayout container) {
        if (container == null) {
            return this;
        }
        if (view != null && view.getParent() == container) {
            container.removeView(view);
        }
        if (this.container == container) {
            this.container = null;
        }
        return this;
    }

    /**
     * Drops the current view and builds a fresh one at its start position in the container.
     */
    public void reset() {
        FrameLayout target = container;
        remove();
        container = target;
        if (container != null) {
            create(container.getContext());
        }
    }

    /**
     * The listener is handed to the current view and to every view built later. A later call
     * replaces the earlier listener, so a screen that attaches again is not told twice.
     */
    public void addListener(FloatingViewListener listener) {
        this.listener = listener;
        if (view != null) {
            view.setListener(listener);
        }
    }

    protected void addToContainer(View child) {
        if (container == null || child == null) {
            return;
        }
        ViewParent parent = child.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(child);
        }
        container.addView(child);
        if (child instanceof FloatingMagnetView) {
            ((FloatingMagnetView) child).setListener(listener);
            ((FloatingMagnetView) child).resetPosition();
        }
    }

    protected FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }
}
