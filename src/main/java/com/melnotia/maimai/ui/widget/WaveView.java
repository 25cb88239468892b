/*
 * Animates expanding rings from a list of start times. The creator runnable, posted every SPEED ms
 * while running, appends the current uptime, and onDraw turns each start time's age into a
 * fraction of DURATION that sets both radius and fade. Rings older than DURATION are dropped while
 * drawing, and onDraw reschedules itself about every 16 ms only while rings remain, so the view
 * goes idle once stopped. start, stop and detaching share the running flag and the pending
 * runnable.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple rings that grow from the initial radius to the edge of the view and fade out. While
 * running, a new ring starts every SPEED ms and each lives DURATION ms. A stroke width above 0
 * draws rings, 0 draws filled discs.
 */
public class WaveView extends View {

    private static final long DURATION = 2000;
    private static final long SPEED = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Uptime start of each live ring, oldest first, read and trimmed in onDraw.
     */
    private final List<Long> waveStarts = new ArrayList<>();
    private float initialRadius;
    private float stroke;
    /**
     * Its alpha is the starting opacity of each ring.
     */
    private int color = 0xFFFFFFFF;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean running;
    private long lastWaveStart;

    private final Runnable creator = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while running, so clearing the flag ends the loop even if a run
            // is already queued.
            if (running) {
                addWave();
                postDelayed(this, SPEED);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStroke(float stroke) {
        this.stroke = stroke;
        invalidate();
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setInterpolator(Interpolator interpolator) {
        // Null falls back to linear so onDraw never calls a null interpolator.
        this.interpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Removing first keeps a second chain from forming; running the creator directly adds the
        // first ring without waiting SPEED ms.
        removeCallbacks(creator);
        creator.run();
    }

    /**
     * Stops at once: no new rings start and the ones on screen are cleared.
     */
    public void stop() {
        running = false;
        removeCallbacks(creator);
        waveStarts.clear();
        invalidate();
    }

    private void addWave() {
        long now = SystemClock.uptimeMillis();
        // Ignores calls less than SPEED / 2, that is 250 ms, after the last ring, so two runs of
        // the creator in quick succession add one ring.
        if (now - lastWaveStart < SPEED / 2) {
            return;
        }
        lastWaveStart = now;
        waveStarts.add(now);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag so the creator stops reposting and no rings are added while the view is
        // off the window.
        running = false;
        removeCallbacks(creator);
        waveStarts.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rings end at the edge of the shorter side; a stroke pulls this in by half its width so
        // the outer edge of the last ring stays inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (maxRadius <= 0) {
            return;
        }
        if (stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            maxRadius -= stroke / 2f;
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        long now = SystemClock.uptimeMillis();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        Iterator<Long> it = waveStarts.iterator();
        while (it.hasNext()) {
            long start = it.next();
            // Age as a share of DURATION: a ring started 500 ms ago is at 0.25, which with the
            // linear interpolator puts its radius a quarter of the way from initialRadius to
            // maxRadius at 75% of the colour's alpha.
            float fraction = (now - start) / (float) DURATION;
            if (fraction >= 1f) {
                it.remove();
                continue;
            }
            float value = interpolator.getInterpolation(fraction);
            float radius = initialRadius + (maxRadius - initialRadius) * value;
            int alpha = (int) (((color >>> 24) & 0xff) * (1f - value));
            // setAlpha after setColor replaces the colour's own alpha with the faded value.
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // Keeps redrawing about every 16 ms while rings remain; once all have expired, drawing
        // waits until a new ring invalidates the view.
        if (!waveStarts.isEmpty()) {
            postInvalidateDelayed(16);
        }
    }
}
