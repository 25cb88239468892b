package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;

import com.dallevex.keke.R;

/**
 * Screen transitions and finishing for callers that hold a Context.
 */
public class ActivityUtils {

    /**
     * Called right after startActivity: gives the opened screen the app's fade-in. Nothing
     * happens for a context that is not an Activity.
     */
    public static void overrideStartTransition(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
        }
    }

    /**
     * Finishes the context when it is an Activity.
     */
    public static void finishActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
