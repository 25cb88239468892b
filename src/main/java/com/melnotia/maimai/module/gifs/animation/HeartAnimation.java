/*
 * Holds shared settings for heart animations and the contract that each one plays a gift widget
 * inside a container view. Subclasses receive a HeartConfig when constructed. They may report
 * progress through the listener that setAnimationListener stores, which stays null until set. The
 * nested config reads its sizes from dimension resources once, when it is constructed.
 */
package com.melnotia.maimai.module.gifs.animation;

import android.view.ViewGroup;
import android.view.animation.Animation;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.module.gifs.widget.BaseGiftWidget;

/**
 * Base class for heart animations played on a gift widget.
 */

public abstract class HeartAnimation {

    /**
     * These mutable statics are shared by every instance. Duration is copied into a HeartConfig
     * only when that config is built, so a later change reaches new configs but not existing ones.
     */
    public static int duration = 4000;
    public static float randomScale = 0.5f;
    public static float randomOffset = 0.25f;
    protected final HeartConfig config;

    /**
     * Stays null until setAnimationListener is called, so every use must check for null first.
     */
    protected Animation.AnimationListener animationListener;

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public HeartAnimation(HeartConfig config) {
        this.config = config;
    }

    public abstract void play(BaseGiftWidget widget, ViewGroup contentView);

    /**
     * Animation parameters, read from the dimension resources.
     */
    public static class HeartConfig {

        public int initX;
        public int initY;
        public int bezierXRand;

        public int length;
        public int lengthRand;

        public int pointCount;
        public int xPointFactor;

        public int width;
        public int height;

        public int duration;

        public HeartConfig() {
            loadDimensions();
        }

        /**
         * Reads each size as a pixel offset from the application's resources through
         * Utils.getApp(), so the application must be available before a config is built.
         * pointCount is fixed at 6 rather than read from resources.
         */
        void loadDimensions() {
            initX = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_init_x);
            initY = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_init_y);
            bezierXRand = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand);
            length = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_length);
            lengthRand = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_length_rand);
            pointCount = 6;
            xPointFactor = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_anim_x_point_factor);
            width = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_size_width);
            height = Utils.getApp().getResources().getDimensionPixelOffset(R.dimen.heart_size_height);
            duration = HeartAnimation.duration;
        }
    }

}
