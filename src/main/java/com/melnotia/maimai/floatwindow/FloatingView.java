/*
 * Base class for a draggable floating ball. The constructor inflates the subclass layout and
 * delegates placement to a FloatManager, which is a ViewFloatManager by default. Touches are
 * intercepted at the root. Down records the start point, move follows the finger within vertical
 * bounds, and up starts a MoveAnimator that glides the ball to the nearer side edge. A short press
 * is also reported as a click. When the glide finishes, onSnapEnd lets subclasses react, and a
 * listener receives clicks.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melnotia.log.Logger;
import com.melnotia.maimai.common.storage.preference.PreferenceStore;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.floatwindow.manager.ViewFloatManager;
import com.melnotia.maimai.floatwindow.manager.WindowFloatManager;
import com.melnotia.maimai.ui.KeyboardUtils2;
import com.melnotia.maimai.ui.StatusBarUtils;

/**
 * 悬浮球基类
 */
public abstract class FloatingView extends FrameLayout implements FloatManager {

    public static final int DEFAULT_STATE = 0;
    private static final String TAG = FloatingView.class.getSimpleName();
    private static final String KEY_FLOAT_X = "RoomFloatX";
    private static final String KEY_FLOAT_Y = "RoomFloatY";
    /**
     * Milliseconds; a press is a click only by elapsed time between down and up, regardless of how
     * far the finger moved.
     */
    private static final int CLICK_TIME_THRESHOLD = 150;
    /**
     * 底部预留空间, 拖动时悬浮球不会进入该区域
     */
    private static int bottomMargin;
    protected MoveAnimator moveAnimator;
    protected int screenWidth;
    protected FloatManager floatManager;
    private int screenHeight;
    private int topBoundary;
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private long lastDownTime;
    private FloatingViewListener viewListener;

    public FloatingView() {
        this(AppContext.get());
    }

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns {x, y} from preferences, each 0 when nothing was saved; callers treat a y of 0 or
     * less as "no saved position".
     */
    public static float[] getSaveXY() {
        float[] floats = new float[2];
        floats[0] = (float) PreferenceStore.get(KEY_FLOAT_X, 0f);
        floats[1] = (float) PreferenceStore.get(KEY_FLOAT_Y, 0f);
        return floats;
    }

    public static void saveXY(float x, float y) {
        PreferenceStore.put(KEY_FLOAT_X, x);
        PreferenceStore.put(KEY_FLOAT_Y, y);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * bindViews and getLayoutId run here, inside the superclass constructor, before any subclass
     * field initializers; a subclass field with an initializer would overwrite what bindViews
     * assigned.
     */
    private void init() {
        floatManager = new ViewFloatManager(this);
        moveAnimator = new MoveAnimator();
        topBoundary = StatusBarUtils.getStatusBarHeight(getContext());
        //防止触摸事件向下传递
        setClickable(true);

        initScreenSize();
        View layout = FrameLayout.inflate(getContext(), getLayoutId(), null);
        bindViews(layout);

        addView(layout);
    }

    protected void onSnapEnd(boolean isOnLeft) {
        //do nothing
    }

    public abstract void bindViews(View rootView);

    public abstract int getLayoutId();

    protected void onFloatingClick(float x, float y) {
        if (viewListener != null) {
            viewListener.onFloatingViewClicked(this);
        }
    }

    private void initScreenSize() {
        screenWidth = KeyboardUtils2.getScreenWidth(getContext());
        screenHeight = KeyboardUtils2.getScreenHeight(getContext());
    }

    /**
     * Picks the side by isOnLeft and keeps the current y. Example: screenWidth 1080 and width 200
     * give endX 0 for a ball on the left, or 880 on the right.
     */
    public void snapToEdge() {
        boolean isOnLeft = isOnLeft();

        float endX;
        if (isOnLeft) {
            endX = 0;
        } else {
            endX = screenWidth - getWidth();
        }
        float endY = getY();

        moveAnimator.start(isOnLeft, endX, endY);
    }

    @Override
    public int getBottomMargin() {
        return bottomMargin;
    }


    /**
     * Under a WindowFloatManager, the position lives in the window, not in this view's own
     * translation, so it is read from the manager.
     */
    public float getX() {
        if (floatManager instanceof WindowFloatManager)
            return floatManager.getX();
        return super.getX();
    }

    public float getY() {
        if (floatManager instanceof WindowFloatManager)
            return floatManager.getY();
        return super.getY();
    }

    /**
     * Claims every touch so children never get them; the whole ball drags and clicks as one unit.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Down also cancels a running glide so the ball stops under the finger. Up always starts a
     * snap, even when the press also counts as a click. Cancel does nothing, so no snap follows a
     * cancelled gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.tag(TAG)
                .d("onTouchEvent -> width:" + getWidth() + " , height:" + getHeight());
        if (event == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.tag(TAG)
                        .d("ACTION_DOWN -> x:" + event.getRawX() + " , y:" + event.getRawY());
                recordDownPosition(event);
                moveAnimator.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                Logger.tag(TAG)
                        .d("ACTION_MOVE -> x:" + event.getRawX() + " , y:" + event.getRawY());
                moveWithTouch(event);
                break;

            case MotionEvent.ACTION_UP:
                Logger.tag(TAG)
                        .d("ACTION_UP -> x:" + event.getRawX() + " , y:" + event.getRawY());
                snapToEdge();
                if (isClick()) {
                    onFloatingClick(event.getRawX(), event.getRawY());
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                Logger.tag(TAG)
                        .d("ACTION_CANCEL -> x:" + event.getRawX() + " , y:" + event.getRawY());
                break;

            default:
                break;
        }

        return true;
    }

    private void recordDownPosition(MotionEvent event) {
        downX = getX();
        downY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        lastDownTime = System.currentTimeMillis();
    }

    /**
     * True when less than 150 ms have passed since the last ACTION_DOWN.
     */
    protected boolean isClick() {
        return System.currentTimeMillis() - lastDownTime < CLICK_TIME_THRESHOLD;
    }

    /**
     * The new position is the start position plus the finger's raw offset. Example: downY 500,
     * downRawY 800 and rawY 700 give 400. y is clamped between the status bar height and
     * screenHeight minus height minus bottom margin; x is not clamped.
     */
    private void moveWithTouch(MotionEvent event) {
        float moveToX = downX + event.getRawX() - downRawX;
        float moveToY = downY + event.getRawY() - downRawY;
        if (moveToY < topBoundary) {
            moveToY = topBoundary;
        }
        float maxY = screenHeight - getHeight() - getBottomMargin();
        if (moveToY > maxY) {
            moveToY = maxY;
        }
        moveTo(moveToX, moveToY);
    }

    @Override
    public void moveTo(float x, float y) {
        if (floatManager != null)
            floatManager.moveTo(x, y);
    }

    private void moveBy(float moveX, float moveY) {
        moveTo(getX() + moveX, getY() + moveY);
    }

    /**
     * The left edge x is compared with (screenWidth - width) / 2, which is the same as asking
     * whether the ball's centre is left of the screen centre.
     */
    protected boolean isOnLeft() {
        int centerX = (screenWidth - getWidth()) / 2;
        return getX() < centerX;
    }

    /**
     * bottomMargin is static, so setting it on one instance changes the limit for every
     * FloatingView.
     */
    public void setBottomMargin(int bottomMargin) {
        FloatingView.bottomMargin = bottomMargin;
    }

    public void setFloatManger(FloatManager floatManger) {
        this.floatManager = floatManger;
    }

    public void setViewListener(FloatingViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    public void onActivityResume(Activity activity) {
        if (floatManager != null)
            floatManager.onActivityResume(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        if (floatManager != null)
            floatManager.onActivityPause(activity);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Each frame moves the fraction progress of the remaining distance toward the target, where
     * progress is elapsed time over 400 ms, capped at 1. Example: at 100 ms, a quarter of the
     * remaining gap is covered. At 400 ms or later, the full remainder is covered, so the ball
     * lands exactly on the target and onSnapEnd fires.
     */
    protected class MoveAnimator implements Runnable {
        private boolean targetLeft;
        private Handler handler = new Handler(Looper.getMainLooper());
        private float targetX;
        private float targetY;
        private long startTime;

        @Override
        public void run() {
            // If the view is detached, the animation stops without calling onSnapEnd, so nothing
            // is saved for that glide.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }

            float progress = Math
                    .min(1, (System.currentTimeMillis() - startTime) / 400f);
            float deltaX = (targetX - getX()) * progress;
            float deltaY = (targetY - getY()) * progress;
            moveBy(deltaX, deltaY);

            if (progress < 1) {
                handler.post(this);
            } else {
                onSnapEnd(targetLeft);
            }
        }

        /**
         * Frames are posted to the main looper, so run and moveBy always execute on the UI thread.
         */
        void start(boolean targetLeft, float x, float y) {
            this.targetLeft = targetLeft;
            targetX = x;
            targetY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        private void cancel() {
            handler.removeCallbacks(this);
        }
    }
}
