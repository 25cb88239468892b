// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, Fabric), which Maven Central does
// not serve and which reports to its vendor's servers. The keys and the user id that would go with a
// crash report are kept here and written to the log; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    private static volatile String userIdentifier;

    private Crashlytics() {
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public static void setString(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            KEYS.remove(key);
        } else {
            KEYS.put(key, value);
        }
        Log.i(TAG, "key " + key + "=" + value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user " + identifier);
    }
}
