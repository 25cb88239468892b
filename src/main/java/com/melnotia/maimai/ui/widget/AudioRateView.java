/*
 * Draws four rounded bars whose heights follow phase-shifted sine waves. start records a start
 * time and invalidates. Each onDraw while running asks for another frame 40 ms later, which is
 * about 25 frames a second. stop, or detaching from the window, clears the flag, so the chain of
 * redraws ends after the current frame.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small audio level animation: vertical bars that rise and fall out of step while running.
 * stop() leaves the bars at rest.
 */
public class AudioRateView extends View {

    private static final int BAR_COUNT = 4;
    private static final long PERIOD = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private boolean running;
    private long startTime;

    public AudioRateView(Context context) {
        this(context, null);
    }

    public AudioRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and the gaps between them share the width equally: 4 bars and 3 gaps make 7 slots.
        // For example, a 70 px width gives 10 px slots, with bars starting at 0, 20, 40 and 60.
        float slot = width / (BAR_COUNT * 2 - 1);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (running) {
                // Bar i is shifted by i * (PERIOD / BAR_COUNT) * 1.7. The division is integer,
                // 225, so each bar is 382.5 ms behind the one before it. The level then swings
                // between 0.3 and 1.0 of the height.
                double phase = 2 * Math.PI * ((elapsed + i * PERIOD / BAR_COUNT * 1.7) % PERIOD) / PERIOD;
                level = 0.3f + 0.7f * (float) ((Math.sin(phase) + 1) / 2);
            } else {
                // At rest every bar stands at 30% of the height.
                level = 0.3f;
            }
            float left = getPaddingLeft() + i * slot * 2;
            float bottom = getPaddingTop() + height;
            bar.set(left, bottom - height * level, left + slot, bottom);
            // A corner radius of half a slot makes the bar ends fully round.
            canvas.drawRoundRect(bar, slot / 2f, slot / 2f, paint);
        }
        if (running) {
            postInvalidateDelayed(40);
        }
    }
}
