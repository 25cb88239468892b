/*
 * A linear layout that takes over horizontal gestures from its children. When a touch moves more
 * than about 5 dp along x from its down point, it intercepts the stream and consumes the moves
 * itself. Each time it does so it calls the optional listener with DIRECTION_NONE. Interception
 * and touch handling keep separate down positions, because a gesture may be seen by either path.
 * Setting a listener also installs a touch listener that forwards to it; the listener is cleared
 * on detach.
 */
package com.melnotia.maimai.module.main.home2.voice.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.widget.powerful.PowerLinearLayout;

public class CardScrollLayout extends PowerLinearLayout {

    /**
     * Down x seen by onTouchEvent; interceptDownX holds the down seen by onInterceptTouchEvent.
     */
    private float touchDownX;
    private float interceptDownX;
    private int touchSlop;

    /**
     * 滑动当前view时拦截父控件滑动
     */
    private OnScrollDirectionListener scrollListener;

    public interface OnScrollDirectionListener {
        int DIRECTION_NONE = 0;

        int DIRECTION_HORIZONTAL = 1;

        int DIRECTION_VERTICAL = 2;

        int DIRECTION_LAST = 3;

        /**
         * view方向发生变化
         *
         * @return true拦截滑动
         */
        boolean onDirectionChanged(int oldDirection);
    }

    public CardScrollLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public CardScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public CardScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the reference cleared, the installed touch listener returns false until a new
        // listener is set.
        scrollListener = null;
    }

    private void initTouchSlop() {
        touchSlop = ResourceUtils.dp2px(getContext(), 5.0F);
    }

    /**
     * @param ev ev
     * @return true 拦截事件, 丢给自己的onTouchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                interceptDownX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Only x movement is measured, so a vertical drag of any length is not intercepted
                // here. Returning true sends the rest of the gesture to onTouchEvent, and the
                // listener's return value is ignored on this path.
                if (Math.abs(ev.getX() - interceptDownX) > touchSlop) {
                    //判断滑动方向
                    if (scrollListener != null) {
                        scrollListener.onDirectionChanged(OnScrollDirectionListener.DIRECTION_NONE);
                    }
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop every further move is consumed here without calling super.
                if (Math.abs(event.getX() - touchDownX) > touchSlop) {
                    //判断滑动方向
                    if (scrollListener != null) {
                        scrollListener.onDirectionChanged(OnScrollDirectionListener.DIRECTION_NONE);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置水平滑动方向滑动
     */
    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        scrollListener = listener;
        if (listener == null) {
            setOnTouchListener(null);
        } else {
            // An OnTouchListener runs before onTouchEvent and skips it for any event where it
            // returns true. The listener's answer for each event, including the down, therefore
            // decides whether the slop tracking in onTouchEvent runs.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (CardScrollLayout.this.scrollListener != null) {
                        return CardScrollLayout.this.scrollListener.onDirectionChanged(CardScrollLayout.OnScrollDirectionListener.DIRECTION_NONE);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

}
