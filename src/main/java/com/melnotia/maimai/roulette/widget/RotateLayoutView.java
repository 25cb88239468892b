/*
 * Builds all its children in code. A full-size wheel frame holds one avatar-and-name column per
 * seat, and a fixed 64 dp text sits on top in the centre and does not turn. setRotateInfos
 * rebuilds the seats, and placeItems spreads them on a circle, again on every size change.
 * rotateTo animates the wheel frame's rotation property so all seats turn together, and calls the
 * position callback only when a spin ends without being cancelled. One animator is kept, so a new
 * spin or detaching from the window cancels the running one.
 */
package com.melnotia.maimai.roulette.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.roulette.R;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The roulette wheel: the players sit around a circle, clockwise from the pointer at the top, with
 * a button in the centre. rotateTo spins the wheel until the given player is under the pointer and
 * then reports that position.
 */
public class RotateLayoutView extends FrameLayout {

    /**
     * One seat of the wheel.
     */
    public static class RotateInfo {
        public String nickname;
        public String avatar;
    }

    public interface PositionCallback {
        void onPosition(int position);
    }

    /**
     * Whole turns the wheel makes before it stops.
     */
    private static final int TURNS = 3;

    /**
     * Only this frame rotates. The seats are its children, so they turn with it, while centerText
     * stays upright.
     */
    private final FrameLayout wheel;
    private final TextView centerText;
    /**
     * The list is kept in the same order as wheel's children, and its size is the seat count that
     * rotateTo checks positions against.
     */
    private final List<RotateInfo> rotateInfos = new ArrayList<>();
    private PositionCallback positionCallback;
    /**
     * The running spin, if any, kept so a new spin or a detach can cancel it.
     */
    private ObjectAnimator animator;

    public RotateLayoutView(Context context) {
        this(context, null);
    }

    public RotateLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wheel = new FrameLayout(context);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        centerText = new TextView(context);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTextColor(Color.WHITE);
        int size = ResourceUtils.dp2px(context, 64);
        addView(centerText, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setCenterOnClickListener(View.OnClickListener listener) {
        centerText.setOnClickListener(listener);
    }

    /**
     * Shows the given text in the centre; 0 clears it.
     */
    public void setCenterText(@StringRes int resId) {
        centerText.setText(resId == 0 ? "" : ResourceUtils.getString(resId));
    }

    public void setOnCallBackPosition(PositionCallback callback) {
        this.positionCallback = callback;
    }

    public void setRotateInfos(List<RotateInfo> infos) {
        // The entries are copied into the field, so later changes to the caller's list do not
        // reach the wheel; a null list clears every seat.
        rotateInfos.clear();
        if (infos != null) {
            rotateInfos.addAll(infos);
        }
        wheel.removeAllViews();
        Context context = getContext();
        int avatarSize = ResourceUtils.dp2px(context, 36);
        for (RotateInfo info : rotateInfos) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView avatar = new ImageView(context);
            item.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
            ImageLoader2.loadWithPlaceholder(context, avatar, info.avatar, R.mipmap.ic_roulette_default_avatar);
            TextView name = new TextView(context);
            name.setText(info.nickname);
            name.setTextColor(Color.WHITE);
            name.setTextSize(10);
            name.setSingleLine(true);
            item.addView(name, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Each seat starts centred in the wheel, and placeItems then moves it outward with
            // translations.
            wheel.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Before the first layout the size is 0, so every seat sits at the centre until
        // onSizeChanged places them again.
        placeItems();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeItems();
    }

    /**
     * Seat i sits at i / n of a turn clockwise from the top, at a third of the size from the
     * centre.
     */
    private void placeItems() {
        int count = wheel.getChildCount();
        // For example, a 300 by 240 px view gives a radius of 80 px, from the view's centre to
        // each seat's centre.
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < count; i++) {
            // With 4 seats, seat 1 is at 90 degrees, so x = +radius and y = 0, to the right. y is
            // negated because screen y grows downward, which puts seat 0 at the top.
            double angle = Math.toRadians(360.0 * i / count);
            View item = wheel.getChildAt(i);
            item.setTranslationX((float) (radius * Math.sin(angle)));
            item.setTranslationY((float) (-radius * Math.cos(angle)));
        }
    }

    /**
     * Spins the wheel for duration milliseconds so that seat position ends under the pointer, then
     * reports position to the callback.
     */
    public void rotateTo(final int position, long duration) {
        int count = rotateInfos.size();
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Reduces the angle left by earlier spins to below one turn and writes it back, so the
        // rotation value does not grow with every spin.
        float current = wheel.getRotation() % 360f;
        wheel.setRotation(current);
        // Turning the wheel counterclockwise by position/count of a turn brings that seat to the
        // top; for example, 4 seats and position 1 give -90.
        float target = -360f * position / count;
        // Moves the target to or below the current angle so the wheel always turns
        // counterclockwise, then adds TURNS full turns. For example, from -30 a target of -90
        // stays, then becomes -1170, a spin of 1140 degrees.
        while (target > current) {
            target -= 360f;
        }
        target -= 360f * TURNS;
        animator = ObjectAnimator.ofFloat(wheel, "rotation", current, target);
        // setDuration rejects a negative value, so the duration is clamped to 0, which jumps
        // straight to the end.
        animator.setDuration(Math.max(0, duration));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            // A new flag is made for each spin. onAnimationEnd also runs after a cancel, and this
            // flag stops a cancelled spin from reporting its seat.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && positionCallback != null) {
                    positionCallback.onPosition(position);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a spin when the view leaves its window; the cancelled flag then keeps the callback
        // from firing.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
