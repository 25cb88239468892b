package com.melnotia.maimai.analytics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.utils.AppChannelUtils;

public class AnalyticsTracker {
    private static volatile AnalyticsTracker mInstance;

    private static final Object lock = new Object();

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static AnalyticsTracker getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AnalyticsTracker();
                }
            }
        }
        return mInstance;
    }

    private AnalyticsTracker() {
        firebase = FirebaseAnalytics
                .getInstance(AppContext.getContext());
    }

    private FirebaseAnalytics firebase;

    public final void setUserId(@Nullable String id) {
        // Null or empty ids are ignored and nothing is sent to Firebase.
        if (!TextUtils.isEmpty(id) && firebase != null) {
            firebase.setUserId(id);
        }
    }

    // 设置firebase 用户标签
    public final void setUserProperty(String key, String value) {
        if (firebase != null) {
            firebase.setUserProperty(key, value);
        }
    }

    public void logEvent2(String name) {
        logEventWithParams(name, null);
    }

    /**
     * Every event gets a "channel" parameter. It overwrites any "channel" the caller set, and a
     * caller's bundle is modified in place.
     */
    public void logEventWithParams(String name, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("channel", AppChannelUtils.getChannel());
        if (firebase != null) {
            firebase.logEvent(name, bundle);
        }
    }

    /**
     * Goes only to Facebook, not Firebase. It reads channelName directly, whereas other events
     * call getChannel(), and it creates a new logger on every call.
     */
    public void logFacebookPurchase(Context context,double price){
        Bundle bundle2=new Bundle();
        bundle2.putDouble("cost",price);
        bundle2.putString("channel", AppChannelUtils.channel);
        AppEventsLogger facebookLogger=AppEventsLogger.newLogger(context);
        facebookLogger.logEvent("kito_purcharse",bundle2);
    }
}
