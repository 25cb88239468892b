package com.melnotia.maimai.common.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Throttles taps per view.
 */
public class ClickUtils {

    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<>();

    /**
     * True when this view was last tapped less than intervalMs ago. A tap that is not fast is
     * recorded as the view's last tap; a fast one is not, so the window runs from the last
     * accepted tap.
     */
    public static boolean isFastClick(View view, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClickTimes.get(view);
        if (last != null && now - last < intervalMs) {
            return true;
        }
        sLastClickTimes.put(view, now);
        return false;
    }
}
