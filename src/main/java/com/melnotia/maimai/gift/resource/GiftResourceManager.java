package com.melnotia.maimai.gift.resource;

import android.content.Context;

import com.melnotia.maimai.gift.GiftUtil;

/**
 * Makes the gift resources available from the app's start: the gift config, read from the stored
 * copy or the bundled asset and then refreshed from the server (GiftUtil.loadGiftConfig), so gift
 * names, icons and effects can be looked up before a login refreshes them again.
 */
public class GiftResourceManager {
    private static volatile GiftResourceManager instance;

    private boolean initialized = false;

    public static GiftResourceManager getInstance() {
        if (instance == null) {
            synchronized (GiftResourceManager.class) {
                if (instance == null) {
                    instance = new GiftResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the gift config once; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        GiftUtil.loadGiftConfig();
    }
}
