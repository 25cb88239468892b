/*
 * Plays an AnimationDrawable found on this ImageView, looking first at the image and then at the
 * background, in step with the view's visibility. setAnimationVisible ties showing to a restart
 * and hiding to a stop, and detaching from the window also stops the frames.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that plays the frame animation (animation-list) set as its image or background
 * while shown.
 */
public class FrameAnimationView extends AppCompatImageView {

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true shows the view and starts the frames from the first one; false stops them and hides
     * the view.
     */
    public void setAnimationVisible(boolean visible) {
        AnimationDrawable animation = getFrameAnimation();
        if (visible) {
            setVisibility(VISIBLE);
            if (animation != null) {
                // AnimationDrawable.start() does nothing while the animation is already running,
                // so stopping first makes each show restart at frame one.
                animation.stop();
                animation.start();
            }
        } else {
            if (animation != null) {
                animation.stop();
            }
            setVisibility(GONE);
        }
    }

    /**
     * The image drawable wins over the background. When neither is an AnimationDrawable this
     * returns null, and callers then only change visibility.
     */
    private AnimationDrawable getFrameAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            return (AnimationDrawable) drawable;
        }
        drawable = getBackground();
        if (drawable instanceof AnimationDrawable) {
            return (AnimationDrawable) drawable;
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        AnimationDrawable animation = getFrameAnimation();
        if (animation != null) {
            // Stops the frame schedule so a detached view does not keep advancing frames.
            animation.stop();
        }
        super.onDetachedFromWindow();
    }
}
