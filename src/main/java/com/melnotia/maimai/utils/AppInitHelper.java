package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.Utils;

/**
 * Launch-time gates: whether app initialization has finished (the sign-in dialog waits for it),
 * and whether an optional update may be offered, which happens at most once a day.
 */
public class AppInitHelper {

    private static final String KEY_LAST_UPDATE_PROMPT = "last_update_prompt_day";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * True when no optional update has been offered today (device time zone).
     */
    public static boolean canSkipUpdate() {
        long lastDay = SpUtils.getLong(Utils.getApp(), KEY_LAST_UPDATE_PROMPT, -1);
        return lastDay != today();
    }

    /**
     * Records that an update is being offered now.
     */
    public static void onUpdateFound() {
        SpUtils.putLong(Utils.getApp(), KEY_LAST_UPDATE_PROMPT, today());
    }

    private static long today() {
        long now = System.currentTimeMillis();
        return (now + java.util.TimeZone.getDefault().getOffset(now)) / DAY_MILLIS;
    }
}
