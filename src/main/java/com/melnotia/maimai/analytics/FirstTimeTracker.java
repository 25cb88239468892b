/*
 * Logs an analytics event and, once per user on this device, an extra copy with "First" in front
 * of its name. A per-user flag records whether that first copy was sent.
 */
package com.melnotia.maimai.analytics;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.common.storage.preference.PreferenceStore;

/**
 * 判断本地是否第一次触发某行为
 */

public class FirstTimeTracker {

    private static final String FIRST_TIME_WITH_UID = "FirstTimeWithUid";
    /**
     * 按照uid来计算的
     */
    public static void trackFirstEvent(String event) {
        String firstEvent = "First" + event;
        if (isFirstTime(firstEvent)) {
            AnalyticsTracker.getInstance().logEvent2(firstEvent);
            setFirstTime(firstEvent, false);
        }
        AnalyticsTracker.getInstance().logEvent2(event);
    }

    public static boolean isFirstTime(String key) {
        // Key example: event Click_Google for uid 42 checks "FirstClick_Google_42" in the
        // FirstTimeWithUid store, which defaults to true when the key is absent.
        return (Boolean) PreferenceStore.get(FIRST_TIME_WITH_UID, key + "_" + UserInfoHelper.getUid2(), true);
    }

    public static void setFirstTime(String key, boolean isFirstTime) {
        PreferenceStore.put(FIRST_TIME_WITH_UID, key + "_" + UserInfoHelper.getUid2(), isFirstTime);
    }
}
