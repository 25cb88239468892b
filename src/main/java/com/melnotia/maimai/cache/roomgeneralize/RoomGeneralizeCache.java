/*
 * Caches the in-room config fetched from the server as JSON in an SPUtils store and parses it
 * again on every read, keeping no parsed copy in memory. refresh starts the request; a successful
 * save posts RoomGeneralizeUpdatedEvent so listeners know to read again. A failed request is
 * ignored, so earlier stored data stays in use.
 */
package com.melnotia.maimai.cache.roomgeneralize;

import com.blankj.utilcode.util.SPUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.event.RoomGeneralizeUpdatedEvent;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.RoomGeneralizeEntry;
import com.melnotia.maimai.net.model.room.RoomGeneralizeItemInfo;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.StringUtils;

import java.util.List;

public class RoomGeneralizeCache {

    private static final String TAG = "RemoteConfigHelper";
    private static final String CACHE_NAME = "cacheRemoteConfig";
    private static final String CACHE_KEY = "keyRoomGeneralize";

    private static SPUtils cache;

    private RoomGeneralizeCache() {

    }

    /**
     * The event is posted only after non-empty JSON has been stored; a null entry or a failed
     * serialization ends silently with no event.
     */
    private static void saveEntry(RoomGeneralizeEntry entry) {
        if (entry == null) {
            return;
        }
        String data = "";
        try {
            data = JsonUtils.toJson(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(data)) {
            return;
        }
        getCache().put(CACHE_KEY, data);
        EventMessages.post(new RoomGeneralizeUpdatedEvent());
    }

    public static void refresh() {
        fetchFromServer();
    }

    private static void fetchFromServer() {
        MaiMaiAgent.getInRoom().subscribeWith(new HttpObserver<HttpResponse<RoomGeneralizeEntry>>() {
            @Override
            protected void onSuccess(HttpResponse<RoomGeneralizeEntry> response) {
                Logger.tag("MaiMaiAgent").log("/home/list/banner/getInRoom: %s", response);
                // A null response or null data leaves the stored value unchanged and posts no
                // event.
                if (response == null || response.data == null) {
                    return;
                }
                RoomGeneralizeEntry entry = response.data;
                saveEntry(entry);
            }

            @Override
            protected void onFailure(BaseException error) {

            }
        });
    }

    /**
     * Returns null, not an empty list, when nothing is stored, the JSON does not parse, or the
     * list is null or empty, so callers must check for null.
     */
    public static List<RoomGeneralizeItemInfo> getRoomGeneralizeList() {
        String data = getCache().getString(CACHE_KEY);
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        RoomGeneralizeEntry entry = null;
        try {
            entry = JsonUtils.fromJson(data, RoomGeneralizeEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (entry == null || entry.getList() == null || entry.getList().isEmpty()) {
            return null;
        }
        return entry.getList();
    }

    private static SPUtils getCache() {
        if (cache == null) {
            synchronized (RoomGeneralizeCache.class) {
                cache = SPUtils.getInstance(CACHE_NAME);
            }
        }
        return cache;
    }
}
