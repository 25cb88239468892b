package com.melnotia.maimai.ui;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared animation interpolators.
 */
public class AnimInterpolators {

    /**
     * Starts fast and slows into the end position.
     */
    public static final Interpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);

    private AnimInterpolators() {
    }
}
