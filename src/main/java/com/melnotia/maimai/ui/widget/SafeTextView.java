package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melnotia.log.Logger;

/**
 * A TextView whose drawing and touch handling cannot crash the app: a failure inside the text
 * layout or a span (for example a recycled bitmap in an image span) is logged and the frame or
 * event is dropped.
 */
public class SafeTextView extends AppCompatTextView {

    private static final String TAG = "SafeTextView";

    public SafeTextView(Context context) {
        super(context);
    }

    public SafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Logger.tag(TAG).error(e, "onDraw failed");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (RuntimeException e) {
            Logger.tag(TAG).error(e, "onTouchEvent failed");
            return false;
        }
    }
}
