/*
 * A magnet-style floating view that, on construction, inflates the pk_small_box layout straight
 * into itself as its only content.
 */
package com.melnotia.maimai.floatingview.pk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.melnotia.maimai.floatingview.FloatingMagnetView;

import tv.master.common.R;

public class PKEnFloatingView extends FloatingMagnetView {
    public PKEnFloatingView(@NonNull Context context) {
        super(context, null);
        FrameLayout.inflate(context, R.layout.pk_small_box, this);
    }
}
