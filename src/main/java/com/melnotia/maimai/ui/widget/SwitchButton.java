/*
 * Draws a two-state switch itself rather than with a drawable. thumbPosition, from 0 to 1, sets
 * both the track colour, blended from the off to the on colour, and the thumb's centre between its
 * two end points. setChecked animates thumbPosition with a ValueAnimator when the state really
 * changes on a laid-out view, and otherwise snaps it. The setCheckedImmediately pair always snaps,
 * and the NoEvent variant detaches the listener for the change. The checked state itself lives in
 * CompoundButton; this class keeps the drawing position in step with it.
 */
package com.melnotia.maimai.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dallevex.keke.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A click toggles it and notifies
 * the OnCheckedChangeListener; setChecked slides the thumb, setCheckedImmediately jumps.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Length of the thumb slide in milliseconds.
     */
    private static final long ANIM_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int onColor;
    private int offColor;
    private int thumbColor;
    /** 0 = thumb at the off end, 1 = at the on end. */
    private float thumbPosition;
    private ValueAnimator animator;
    private OnCheckedChangeListener checkedListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onColor = ContextCompat.getColor(context, R.color.ui_switch_track_on);
        offColor = ContextCompat.getColor(context, R.color.ui_switch_track_off);
        thumbColor = ContextCompat.getColor(context, R.color.ui_switch_thumb);
        setClickable(true);
        setFocusable(true);
        // The button drawable and background are cleared so only the track and thumb drawn in
        // onDraw show.
        setButtonDrawable(null);
        setBackground(null);
        // Starts the thumb at the end matching the initial state so the first draw is not
        // mid-slide.
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // A copy is kept so setCheckedImmediatelyNoEvent can put the same listener back after
        // removing it.
        super.setOnCheckedChangeListener(listener);
        checkedListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super.setChecked changes the state. Only a real change on a laid-out
        // view slides, since before layout there is no width to slide across. An unchanged state
        // or a view not yet laid out snaps the thumb and cancels any slide in flight.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && isLaidOut()) {
            animateThumb(checked ? 1f : 0f);
        } else {
            stopAnimation();
            thumbPosition = checked ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * Sets the state without the slide animation. The listener is still told of a change.
     */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        stopAnimation();
        thumbPosition = checked ? 1f : 0f;
        invalidate();
    }

    /**
     * Sets the state without animation and without telling the listener.
     */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // The listener is removed through super, which leaves checkedListener as it was, so the
        // restore afterwards brings back the same listener.
        OnCheckedChangeListener listener = checkedListener;
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(listener);
    }

    private void animateThumb(float target) {
        stopAnimation();
        // Starts from the current position rather than the old end, so reversing mid-slide turns
        // back smoothly, for example from 0.4 back to 0 instead of jumping to 1 first.
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Cancelling leaves thumbPosition wherever the last update put it; callers set it afterwards
     * when they need an end value.
     */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 44 by 24 dp plus padding: at density 2 with no padding that is 88 by 48 px, and
        // resolveSize lets the parent's spec cap or override it.
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (44 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (24 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Skips drawing while the padding leaves no room, which also keeps the thumb radius below
        // positive.
        if (right <= left || height <= 0) {
            return;
        }
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(offColor, onColor, thumbPosition));
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(track, height / 2f, height / 2f, paint);

        // The thumb sits 10% of the height inside the track: for a 48 px track the inset is 4.8 px
        // and the radius 19.2 px, and its centre moves between startX and endX in proportion to
        // thumbPosition.
        float inset = height * 0.1f;
        float radius = height / 2f - inset;
        float startX = left + inset + radius;
        float endX = right - inset - radius;
        float cx = startX + (endX - startX) * thumbPosition;
        paint.setColor(thumbColor);
        canvas.drawCircle(cx, top + height / 2f, radius, paint);
    }

    /**
     * Interpolates each ARGB channel separately, where ratio 0 gives from and 1 gives to. Blending
     * 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 in each colour channel and alpha 255, that is
     * 0xFF7F7F7F.
     */
    private static int blend(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * ratio);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * ratio);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * ratio);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
