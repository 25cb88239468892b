/*
 * A view that can be dragged inside its parent and then glides to the nearer side, or that reports
 * a tap. ACTION_DOWN records the finger's screen position and the view's own position. Each
 * ACTION_MOVE past the touch slop moves the view by the finger's offset, clamped so the view stays
 * inside its parent. ACTION_UP either starts MoveAnimator toward an edge or calls onClick.
 * MoveAnimator steps on the main-thread handler. Each new touch stops it, and so does detaching
 * the view.
 */
package com.melnotia.maimai.floatingview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A view that follows the finger inside its parent and, once released, glides to the nearer side
 * edge. A touch that moves less than the touch slop counts as a click.
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * Length of the glide in milliseconds, measured with System.currentTimeMillis in
     * MoveAnimator.run.
     */
    private static final long SNAP_DURATION = 300;

    private FloatingViewListener listener;
    private final int touchSlop;
    /**
     * Raw screen coordinates are used because the view itself moves during a drag. Coordinates
     * relative to the view would shift with every step.
     */
    private float downRawX;
    private float downRawY;
    /**
     * The view's position at ACTION_DOWN. The finger's offset is added to it, so the view keeps
     * its place under the finger.
     */
    private float downX;
    private float downY;
    private boolean dragging;
    private final MoveAnimator moveAnimator = new MoveAnimator();

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setListener(FloatingViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never get the touch; the whole box drags and clicks as one.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger that catches the view mid-glide stops the glide, so the animator no
                // longer pulls the view away from it.
                moveAnimator.stop();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 8, a move of dx 5 stays a possible click. A later move of dx 12
                // starts the drag, and the view jumps straight to downX + 12, because the slop is
                // not subtracted.
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    setX(clampX(downX + dx));
                    setY(clampY(downY + dy));
                    if (listener != null) {
                        listener.onMove(this);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else if (listener != null) {
                    listener.onClick(this);
                }
                // A cancelled gesture never counts as a click. Only a drag that had already
                // started snaps to an edge.
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToEdge();
                }
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true for every action keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * Without a parent the width is 0, so clampX pins the view at x 0.
     */
    private int parentWidth() {
        View parent = (View) getParent();
        return parent == null ? 0 : parent.getWidth();
    }

    private int parentHeight() {
        View parent = (View) getParent();
        return parent == null ? 0 : parent.getHeight();
    }

    private float clampX(float x) {
        float max = parentWidth() - getWidth();
        // With a parent 1080 wide and a view 200 wide, max is 880: x -30 becomes 0 and x 950
        // becomes 880. A view wider than its parent gives a negative max, which is raised to 0.
        return Math.max(0, Math.min(x, Math.max(0, max)));
    }

    private float clampY(float y) {
        float max = parentHeight() - getHeight();
        return Math.max(0, Math.min(y, Math.max(0, max)));
    }

    /**
     * Glides to the left or right edge, whichever the view's centre is nearer to.
     */
    public void moveToEdge() {
        int width = parentWidth();
        if (width <= 0) {
            return;
        }
        // The side is chosen by the view's centre. In a parent 1080 wide, a view 200 wide at x 300
        // has its centre at 400, which is less than 540, so it goes to x 0. At x 500 its centre is
        // 600, so it goes to x 880.
        boolean left = getX() + getWidth() / 2f < width / 2f;
        float targetX = left ? 0 : width - getWidth();
        moveAnimator.start(targetX, clampY(getY()));
    }

    /**
     * Places the view at its start position, the right edge at two thirds of the parent's height,
     * once it has a size.
     */
    public void resetPosition() {
        // Posting defers the placement until after a layout pass, so the parent's and the view's
        // sizes are known.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent == null) {
                    return;
                }
                setX(Math.max(0, parent.getWidth() - getWidth()));
                // With a parent 1800 high the view goes to y 1200. clampY lowers that if the
                // view's bottom would pass the parent's bottom.
                setY(clampY(parent.getHeight() * 2f / 3f));
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A view built hidden (GONE) gets its size at its first layout once shown; a later change
        // of size keeps it inside its parent.
        if (oldw == 0 && w > 0) {
            resetPosition();
        } else {
            setX(clampX(getX()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending step keeps the animator from reposting itself after the view has
        // left the window.
        moveAnimator.stop();
        super.onDetachedFromWindow();
    }

    private class MoveAnimator implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private float destX;
        private float destY;
        private long startTime;

        void start(float x, float y) {
            destX = x;
            destY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (getParent() == null) {
                return;
            }
            // Each step moves the view by progress times the distance still left. For example, 150
            // ms in gives 0.5, so the view covers half of the remaining gap. From 300 ms on,
            // progress is 1: the view lands exactly on its target and the animator stops
            // reposting.
            float progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) SNAP_DURATION);
            setX(getX() + (destX - getX()) * progress);
            setY(getY() + (destY - getY()) * progress);
            if (progress < 1f) {
                handler.post(this);
            }
        }
    }
}
