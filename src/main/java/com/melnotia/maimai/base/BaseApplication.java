package com.melnotia.maimai.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.core.app.AppContext;

/**
 * Base of the app's Application. onCreate first sets up the context holders (AppContext and
 * blankj's Utils), which the stored properties need, then fixes isDebug for the process.
 */
public abstract class BaseApplication extends Application {

    /**
     * True when a debuggable build runs in the debug environment. Set once in onCreate; a change
     * of the debug switch applies from the next launch.
     */
    public static boolean isDebug;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        Utils.init(this);
        isDebug = ActivityNavigator.isDebugMode();
    }

    public static String getAppString(int resId) {
        return AppContext.get().getString(resId);
    }
}
