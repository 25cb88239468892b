/*
 * Plays a heart effect by attaching the widget's view, which must be an SVGAImageView, to the
 * container at full size and forwarding the SVGA player's callbacks to the optional animation
 * listener. When playback finishes, removal of the view is handed to a posted task and the
 * listener is told of the end. Repeats are passed through, and each frame step is reported as a
 * start. The callback keeps the container and view so removal targets exactly the view it
 * attached.
 */
package com.melnotia.maimai.module.gifs.animation;

import android.view.View;
import android.view.ViewGroup;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.melnotia.maimai.module.gifs.widget.BaseGiftWidget;

/**
 * Plays the widget's SVGA view full size in the container and removes it when finished.
 */

public class SvgaHeartAnimation extends HeartAnimation {

    public SvgaHeartAnimation(HeartConfig config) {
        super(config);
    }

    @Override
    public void play(BaseGiftWidget widget, ViewGroup contentView) {
        View child = widget.getView();
        attachView(child, contentView);
    }

    /**
     * The view is added before the callback is set, so it is already in the group by the time a
     * finish can remove it. The cast throws ClassCastException if the widget's view is not an
     * SVGAImageView.
     */
    private void attachView(View child, ViewGroup group) {
        group.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        child.setClickable(false);
        ((SVGAImageView)child).setCallback(new SvgaCallback(this, group, child));
    }

    class SvgaCallback implements SVGACallback {

        final ViewGroup group;
        final View view;
        final SvgaHeartAnimation owner;

        SvgaCallback(SvgaHeartAnimation owner, ViewGroup group, View view) {
            this.owner = owner;
            this.group = group;
            this.view = view;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onFinished() {
            // Removal is posted rather than done inline, while the listener is told right away, so
            // onAnimationEnd can run before the view leaves the group. Null is passed because no
            // Animation object exists here.
            MainThreadPoster.post(new RemoveViewTask(this));
            if(owner.animationListener != null) {
                owner.animationListener.onAnimationEnd(null);
            }
        }

        @Override
        public void onRepeat() {
            if(owner.animationListener != null) {
                owner.animationListener.onAnimationRepeat(null);
            }
        }

        @Override
        public void onStep(int frame, double percentage) {
            // Runs on every frame step, so onAnimationStart fires many times during one playback,
            // not once.
            if(owner.animationListener != null) {
                owner.animationListener.onAnimationStart(null);
            }
        }

        class RemoveViewTask implements Runnable {

            final SvgaCallback callback;

            RemoveViewTask(SvgaCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.group.removeView(callback.view);
            }
        }
    }
}
