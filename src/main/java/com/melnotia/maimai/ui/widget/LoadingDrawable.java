/*
 * Draws a 270-degree arc whose angle is worked out from the elapsed time at each draw. start()
 * records the start time and posts a runnable that invalidates and reposts itself about every 16
 * ms until stop() clears the flag and unschedules it. Scheduling and redrawing go through the
 * drawable's callback, so it animates only once set on a view.
 */
package com.melnotia.maimai.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc for a loading indicator. It turns while started and stands still after stop().
 */
public class LoadingDrawable extends Drawable implements Animatable {

    /**
     * One full turn per second.
     */
    private static final long ROUND_MS = 1000;
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;
    private long startTime;

    /**
     * Reposts only while running, so a pending frame that fires after stop() ends the loop.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void start() {
        // Prevents a second schedule chain and a reset of the start time, which would make the arc
        // jump.
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(frame, startTime + FRAME_MS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        // The stroke is a tenth of the smaller side, and the arc radius leaves a full stroke
        // inside the edge. At the 96 px intrinsic size that gives a 9.6 px stroke and a radius of
        // 38.4, so the stroke's outer edge sits at 43.2 of the 48 px half-size.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float half = size / 2f - stroke;
        arcBounds.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        // Example: 250 ms after start gives 90 degrees, and the modulo keeps the angle between 0
        // and 360. When stopped, the arc rests at 0.
        float rotation = running ? ((SystemClock.uptimeMillis() - startTime) % ROUND_MS) * 360f / ROUND_MS : 0f;
        // Subtracting 90 starts the arc at the top, since Canvas angles start at three o'clock.
        canvas.drawArc(arcBounds, rotation - 90f, 270f, false, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 96;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
