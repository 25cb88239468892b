/*
 * Draws in place of ProgressBar's own drawable: onDraw paints the whole track in the unreached
 * colour, then paints over it a second rounded rect whose width is the progress fraction. The
 * reached part starts at the left edge, or the right edge in RTL. Both colours are read from
 * resources; only the reached colour can be changed afterwards.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dallevex.keke.R;

/**
 * A flat horizontal progress bar: a rounded unreached track with the reached part drawn over it
 * in the reached colour, in proportion to progress / max.
 */
public class BGAProgressBar extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int reachedColor;
    private int unreachedColor;

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        // The platform horizontal style is the default style attribute, and the third constructor
        // also turns off indeterminate mode.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        reachedColor = ContextCompat.getColor(context, R.color.ui_progress_reached);
        unreachedColor = ContextCompat.getColor(context, R.color.ui_progress_unreached);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setReachedColor(int reachedColor) {
        this.reachedColor = reachedColor;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        // A radius of half the drawable height makes both ends semicircles, for the track and for
        // the reached part.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        paint.setColor(unreachedColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        int max = getMax();
        // The ratio is clamped to 0..1, and a max of 0 or below gives 0 so there is no division by
        // zero. For example, progress 30 of max 120 gives 0.25, so a 200 px track shows a 50 px
        // reached part.
        float ratio = max <= 0 ? 0f : Math.max(0f, Math.min(1f, getProgress() / (float) max));
        if (ratio > 0f) {
            float width = (right - left) * ratio;
            // In RTL the reached part grows from the right edge towards the left.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                rect.set(right - width, top, right, bottom);
            } else {
                rect.set(left, top, left + width, bottom);
            }
            paint.setColor(reachedColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
