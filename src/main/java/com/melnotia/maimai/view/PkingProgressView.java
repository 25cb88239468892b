/*
 * A FrameLayout subclass that adds no behaviour. Its three constructors only forward to the
 * superclass, so it inflates and lays out children exactly as FrameLayout does, while giving
 * layouts a distinct type to reference.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * pk过程中的进度条
 */

public class PkingProgressView extends FrameLayout {

    public PkingProgressView(@NonNull Context context) {
        super(context);
    }

    public PkingProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PkingProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
