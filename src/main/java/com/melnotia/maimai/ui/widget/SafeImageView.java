package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melnotia.log.Logger;

/**
 * An ImageView that survives drawing a bitmap recycled elsewhere (for example by an image cache):
 * the failed frame is skipped and logged instead of crashing the app.
 */
public class SafeImageView extends AppCompatImageView {

    private static final String TAG = "SafeImageView";

    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
}
