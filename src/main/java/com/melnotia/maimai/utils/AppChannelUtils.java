package com.melnotia.maimai.utils;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.melnotia.maimai.AppState;

/**
 * Install channel and app/device facts sent with reports and requests.
 */
public class AppChannelUtils {

    /** Channel used when attribution gave none. */
    private static final String DEFAULT_CHANNEL = "google";

    /** The channel found by install attribution in this run, or null. */
    public static String channel;

    /** versionName of the installed app, e.g. "1.4.0". */
    public static final String versionName = readVersionName();

    /**
     * The attribution channel of this run; else the one stored by an earlier attribution; else
     * the default.
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String stored = AppState.channel.get();
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * Sets this run's channel; null falls back to the stored or default one.
     */
    public static void setChannel(String channel) {
        AppChannelUtils.channel = channel;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    private static String readVersionName() {
        String name = AppUtils.getAppVersionName();
        return name != null ? name : "";
    }
}
