package com.melnotia.maimai.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces given as its XML children: the first child is the back, the second the
 * front. The front shows first; flipTheView turns the card over around its vertical axis.
 */
public class EasyFlipView extends FrameLayout {

    private static final long HALF_FLIP_DURATION = 200;

    private View backView;
    private View frontView;
    private boolean backSide;
    private boolean flipping;

    public EasyFlipView(Context context) {
        super(context);
    }

    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            backView = getChildAt(0);
            frontView = getChildAt(1);
        } else if (getChildCount() == 1) {
            frontView = getChildAt(0);
        }
        showSide(false);
        float distance = 8000 * getResources().getDisplayMetrics().density;
        setCameraDistance(distance);
    }

    public boolean isBackSide() {
        return backSide;
    }

    /**
     * Turns the card to its other face: the card rotates to edge-on, the faces swap, and it
     * rotates back into view. A call during a flip is ignored.
     */
    public void flipTheView() {
        if (flipping || backView == null || frontView == null) {
            return;
        }
        flipping = true;
        ObjectAnimator out = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f);
        out.setDuration(HALF_FLIP_DURATION);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showSide(!backSide);
            }
        });
        ObjectAnimator in = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f);
        in.setDuration(HALF_FLIP_DURATION);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(out, in);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipping = false;
                setRotationY(0f);
            }
        });
        set.start();
    }

    private void showSide(boolean back) {
        backSide = back && backView != null;
        if (backView != null) {
            backView.setVisibility(backSide ? VISIBLE : INVISIBLE);
        }
        if (frontView != null) {
            frontView.setVisibility(backSide ? INVISIBLE : VISIBLE);
        }
    }
}
