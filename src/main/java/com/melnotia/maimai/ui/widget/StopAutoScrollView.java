/*
 * Keeps a ScrollView from moving on its own when a child gains focus or asks for a rectangle to be
 * shown. Two overrides cut off these two routes, while user drags and explicit scroll calls still
 * work.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 *
 * 禁止 scrollView 下edittext 获取焦点自动滚动
 */
public class StopAutoScrollView extends ScrollView {

    public StopAutoScrollView(Context context) {
        super(context);
    }

    public StopAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StopAutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StopAutoScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A delta of 0 turns every request to bring a child rectangle on screen into a no-op.
        return 0;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Skipping super stops the scroll to the focused child. It also skips the ViewGroup step
        // that records the focused child and passes the call up to the parent.
        return;
    }
}
