/*
 * Keeps one head-wear config entry in a static field, loaded on first use from a SharedPreferences
 * store (via SPUtils) and, if that store yields nothing, from the bundled asset headwear.config.
 * getHeadWearList and findById read through getEntry(false), so the first caller pays for loading.
 * updateFromServer writes a fresh server entry to the store on a background thread but leaves the
 * in-memory entry as it is, so the new data is seen only after getEntry(true) or the next load
 * from an empty field.
 */
package com.melnotia.maimai.cache.headwear;

import android.support.annotation.WorkerThread;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.headwear.HeadWearEntry;
import com.melnotia.maimai.net.model.headwear.HeadWearItemInfo;
import com.melnotia.maimai.utils.ThreadUtils2;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HeadWearCache {

    private static final String TAG = "HeadWearHelper";
    private static final String CACHE_NAME = "cacheHeadWear";
    private static final String CACHE_KEY = "CacheKeyData";

    /**
     * Shared by every read path and written only by loadFromCache and loadFromAssets, never by
     * saveEntry.
     */
    private static HeadWearEntry entry;
    private static SPUtils cache;

    private HeadWearCache() {

    }

    /**
     * Returns an empty list only when neither the store nor the asset produced an entry; otherwise
     * it returns whatever getHeads gives, which findById still checks for null.
     */
    public static List<HeadWearItemInfo> getHeadWearList() {
        List<HeadWearItemInfo> list = new ArrayList<>();
        if (entry == null) {
            getEntry(false);
        }
        return entry != null ? entry.getHeads() : list;
    }

    /**
     * Writes the parsed result straight into the static entry, so getEntry(true) replaces the
     * current value whenever the stored JSON parses.
     */
    private static HeadWearEntry loadFromCache() {
        String data = getCache().getString(CACHE_KEY, "");
        try {
            entry = JsonUtils.fromJson(data, HeadWearEntry.class);
        } catch (Exception e) {
            // 缓存数据无法解析时保留原值，原值为空时走 assets 路线
        }
        // Covers both an empty store and JSON that parses to null; loadFromAssets sets the static
        // field itself, so its return value is not needed here.
        if (entry == null) {
            loadFromAssets();
        }
        return entry;
    }

    /**
     * On any read or parse failure the error is logged and entry keeps its earlier value, possibly
     * null.
     */
    private static HeadWearEntry loadFromAssets() {
        try {
            InputStream is = Utils.getApp().getAssets().open("headwear.config");
            int available = is.available();
            byte[] buffer = new byte[available];
            is.read(buffer);
            is.close();
            String data = new String(buffer);
            Logger.tag(TAG).log("loadHeadWearFromHasCode data:%s", data);
            entry = JsonUtils.fromJson(data, HeadWearEntry.class);
            Logger.tag(TAG).log("loadHeadWearFromHasCode headWear:%s", data);
        } catch (Exception e) {
            Logger.tag(TAG).log("loadHeadWearFromHasCode error:" + e.getMessage());
        }
        return entry;
    }

    public static void updateFromServer() {
        MaiMaiAgent.getHomeWareConfig().subscribeWith(new HttpObserver<HttpResponse<HeadWearEntry>>() {
            @Override
            protected void onFailure(BaseException error) {
                Logger.tag(TAG).log("updateSeverConfig error:" + error.getMessage());
            }

            @Override
            protected void onSuccess(HttpResponse<HeadWearEntry> response) {
                Logger.tag("MaiMaiAgent").log("/wallet/headFrame/listConf: %s", response);
                Logger.tag(TAG).log("updateSeverConfig success");
                if (response != null && response.data != null) {
                    // This local shadows the static entry, so only the store is updated here, not
                    // the in-memory copy.
                    final HeadWearEntry entry = response.data;
                    ThreadUtils2.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Locks on the class so two responses arriving close together write
                            // the store one at a time.
                            synchronized (HeadWearCache.class) {
                                saveEntry(entry);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Linear scan that returns the first item whose id matches; null for an empty list or no
     * match.
     */
    public static HeadWearItemInfo findById(long id) {
        List<HeadWearItemInfo> headWearItemInfos = getHeadWearList();
        if (headWearItemInfos == null || headWearItemInfos.isEmpty()) {
            return null;
        }

        for (HeadWearItemInfo headWearItemInfo : headWearItemInfos) {
            if (headWearItemInfo.getId() == id) {
                return headWearItemInfo;
            }
        }
        return null;
    }

    /**
     * With isReload false this reloads only when nothing is loaded yet; with true it always goes
     * back to the store, then to the asset.
     */
    public static HeadWearEntry getEntry(boolean isReload) {
        if (entry == null || isReload) {
            return loadFromCache();
        }
        return entry;
    }

    @WorkerThread
    private static void saveEntry(HeadWearEntry entry) {
        Logger.tag(TAG).log("saveHeadWear");
        if (entry == null) {
            Logger.tag(TAG).log("saveHeadWear null");
            return;
        }
        // If serialization throws, data stays empty and that empty string is still put below,
        // replacing earlier stored JSON.
        String data = "";
        try {
            data = JsonUtils.toJson(entry);
        } catch (Exception e) {
        }

        if (!StringUtils.isEmpty(data)) {
            Logger.tag(TAG).log("saveHeadWear data:%s", data);
        } else {
            Logger.tag(TAG).log("saveHeadWear data empty");
        }
        getCache().put(CACHE_KEY, data);
    }

    private static SPUtils getCache() {
        if (cache == null) {
            cache = SPUtils.getInstance(CACHE_NAME);
        }
        return cache;
    }
}
