package com.dallevex.keke.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that lets a listener see every touch event dispatched to it (the room's chat
 * area closes its panels on a release), before its children get it.
 */
public class MRelativeLayout extends RelativeLayout {

    public interface DispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    private DispatchTouchEventListener dispatchTouchEventListener;

    public MRelativeLayout(Context context) {
        super(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchTouchEventListener(DispatchTouchEventListener listener) {
        this.dispatchTouchEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchTouchEventListener != null) {
            dispatchTouchEventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
