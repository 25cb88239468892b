package com.melnotia.maimai.lottery.fragment;

import android.view.View;

/**
 * Flies one view onto another: it translates the first view so that its top-left corner lands on
 * the second view's top-left corner on screen.
 */
public class MoveAnimator {

    private MoveAnimator() {
    }

    public static void move(View from, View to, long duration) {
        if (from == null || to == null) {
            return;
        }
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        // The screen location already includes the current translation, so the new translation
        // adds the remaining distance to it.
        float targetX = from.getTranslationX() + (toLocation[0] - fromLocation[0]);
        float targetY = from.getTranslationY() + (toLocation[1] - fromLocation[1]);
        from.animate().cancel();
        from.animate().translationX(targetX).translationY(targetY).setDuration(duration).start();
    }
}
