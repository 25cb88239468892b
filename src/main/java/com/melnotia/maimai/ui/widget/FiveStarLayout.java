/*
 * The constructor builds five StarView children, each 32dp square with 6dp margins on each side.
 * Each child's click listener captures its 1-based number, lights the stars up to it, then calls
 * the listener. enableCount starts at 0 with no star lit and changes only through taps, because
 * setEnableCount is private. StarView draws a five-pointed star sized to its smaller side.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of five stars for a rating. Tapping star n lights stars 1 to n; getEnableCount() is the
 * number lit.
 */
public class FiveStarLayout extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFC300;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    /**
     * Gets the tapped star view and its number, from 1 to 5.
     */
    public interface OnStarClickListener {
        void onStarClick(View starView, int starNum);
    }

    private final StarView[] stars = new StarView[STAR_COUNT];
    private int enableCount;
    private OnStarClickListener listener;

    public FiveStarLayout(Context context) {
        this(context, null);
    }

    public FiveStarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        int margin = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            // A final copy of i + 1 is made because the anonymous listener can only capture a
            // variable that does not change, and the loop variable does.
            final int starNum = i + 1;
            StarView star = new StarView(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is updated before the callback, so getEnableCount inside
                    // onStarClick already returns starNum. Tapping the top lit star again keeps
                    // the same count, so a rating cannot be cleared by tapping.
                    setEnableCount(starNum);
                    if (listener != null) {
                        listener.onStarClick(v, starNum);
                    }
                }
            });
            stars[i] = star;
            addView(star, lp);
        }
    }

    public int getEnableCount() {
        return enableCount;
    }

    private void setEnableCount(int count) {
        enableCount = count;
        for (int i = 0; i < STAR_COUNT; i++) {
            // Stars are lit by 0-based index below the count. For example, count 3 lights indexes
            // 0, 1 and 2.
            stars[i].setLit(i < count);
        }
    }

    public void setOnItemClickListener(OnStarClickListener listener) {
        this.listener = listener;
    }

    private static class StarView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private boolean lit;

        StarView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.FILL);
        }

        void setLit(boolean lit) {
            this.lit = lit;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The outer radius is half the smaller side, so the star fits a non-square view. The
            // inner radius is 40% of it.
            float outer = Math.min(cx, cy);
            float inner = outer * 0.4f;
            path.reset();
            for (int i = 0; i < 10; i++) {
                // Ten points alternate between the outer and inner radius at 36° steps. They start
                // at -90°, and because y grows downwards the first tip points straight up.
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setColor(lit ? COLOR_ON : COLOR_OFF);
            canvas.drawPath(path, paint);
        }
    }
}
