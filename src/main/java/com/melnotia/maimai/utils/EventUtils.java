package com.melnotia.maimai.utils;

import android.os.Bundle;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.analytics.AnalyticsTracker;

/**
 * Analytics events for taps and page views, e.g. ("personal", "invite").
 */
public class EventUtils {

    /**
     * Logs the event named category with the action as its "action" parameter; withUser adds the
     * current uid as "uid".
     */
    public static void trackEvent(String category, String action, boolean withUser) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        if (withUser) {
            bundle.putString("uid", String.valueOf(UserInfoHelper.getUid2()));
        }
        AnalyticsTracker.getInstance().logEventWithParams(category, bundle);
    }
}
