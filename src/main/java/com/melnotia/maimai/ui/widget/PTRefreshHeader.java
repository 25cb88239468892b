/*
 * Builds a centred ImageView showing a LoadingDrawable tinted with a colour held in a static
 * field. The drawable starts or stops as the header's effective visibility changes, and stops when
 * the header leaves the window.
 */
package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The app's pull-to-refresh header: a spinner that turns while the header is shown. init()
 * resolves the spinner colour once for all headers.
 */
public class PTRefreshHeader extends FrameLayout implements RefreshHeader {

    /**
     * Shared by all headers; null until init() runs or the first header resolves it from its own
     * context.
     */
    private static Integer spinnerColor;

    private final LoadingDrawable spinner = new LoadingDrawable();

    public static void init() {
        spinnerColor = ContextCompat.getColor(Utils.getApp(), R.color.ui_refresh_spinner);
    }

    public PTRefreshHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 56 dp converted to pixels through the display density.
        setMinimumHeight((int) (56 * density));
        if (spinnerColor == null) {
            spinnerColor = ContextCompat.getColor(context, R.color.ui_refresh_spinner);
        }
        spinner.setColor(spinnerColor);
        ImageView spinnerView = new ImageView(context);
        spinnerView.setImageDrawable(spinner);
        int size = (int) (28 * density);
        addView(spinnerView, new LayoutParams(size, size, Gravity.CENTER));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks every ancestor, so the spinner stops when any parent is hidden, not
        // only this view.
        if (isShown()) {
            spinner.start();
        } else {
            spinner.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame loop before the view leaves the window.
        spinner.stop();
        super.onDetachedFromWindow();
    }
}
