package com.melnotia.maimai.core.app;

import android.content.Context;

/**
 * Holds the application context. The Application sets it first thing in onCreate; until then
 * blankj's Utils is asked for the application.
 */
public class AppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        if (sContext == null) {
            sContext = com.blankj.utilcode.util.Utils.getApp();
        }
        return sContext;
    }
}
