// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer): SVGAImageView.
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Plays an SVGAVideoEntity: runs through its frames at its frame rate, loops times (0 = for
 * ever), telling the callback each step, repeat and the finish. The sprites themselves are not
 * drawn by this stand-in; when clearsAfterStop is set the view is cleared after the run.
 */
public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward,
        Forward,
    }

    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private boolean clearsAfterStop = true;
    /**
     * In this stub the fill mode is only stored and nothing reads it, whereas the library's
     * SVGAImageView uses it when a run ends without clearing, to leave the first frame (Backward)
     * or the last frame (Forward) on screen.
     */
    private FillMode fillMode = FillMode.Forward;
    private ValueAnimator animator;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void startAnimation() {
        stopAnimation(false);
        final SVGAVideoEntity entity = videoItem;
        if (entity == null) {
            return;
        }
        final int frames = Math.max(1, entity.getFrames());
        int fps = entity.getFPS() > 0 ? entity.getFPS() : 20;
        animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(frames * 1000L / fps);
        animator.setRepeatCount(loops <= 0 ? ValueAnimator.INFINITE : loops - 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int frame = (Integer) animation.getAnimatedValue();
                if (callback != null) {
                    callback.onStep(frame, (frame + 1) / (double) frames);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                if (clearsAfterStop) {
                    setImageDrawable(null);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.removeAllListeners();
            running.removeAllUpdateListeners();
            running.cancel();
        }
        if (clear) {
            setImageDrawable(null);
        }
    }
}
