package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.booking.rtlviewpager.RtlViewPager;

/**
 * A ViewPager (an RtlViewPager: pages last to first in a right-to-left layout) whose swiping can
 * be switched off; pages can then only be changed in code.
 */
public class PTViewPager extends RtlViewPager {

    private boolean canScroll = true;

    public PTViewPager(Context context) {
        super(context);
    }

    public PTViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
