/*
 * Plays a pop effect on a view: the view jumps to 1.6 times its size and springs back to normal
 * over 400 ms. Each helper keeps only one such animation at a time.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 弹动缩放帮助类
 */
public class ScaleBounceHelper {
    private Animator animator = null;

    public ScaleBounceHelper() {
    }

    /**
     * A running set is stripped of its listeners and ended, which leaves the view at scale 1.0,
     * before the next set starts.
     */
    public void bounce(View view) {
        if(this.animator != null) {
            this.animator.removeAllListeners();
            this.animator.end();
            this.animator.cancel();
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.6F, 1.0F});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.6F, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        this.animator = animatorSet;
        animatorSet.setDuration(400L);
        // OvershootInterpolator carries the scale slightly below 1.0 before it settles back on it.
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }
}
