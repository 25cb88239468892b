/*
 * Resolves the home top tabs by trying, in order, the in-memory tabList, JSON stored through
 * SPUtils, and the bundled asset homeTab.config. Any source is accepted only if its area list is
 * non-empty. updateFromServer replaces tabList directly and persists the response, so later
 * getTopTabs calls use the server data at once. getTopTabs then keeps only the tabs with type id
 * -2.
 */
package com.melnotia.maimai.cache.hometab;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.hometab.HomeTabAreaInfo;
import com.melnotia.maimai.net.model.hometab.HomeTabInfo;
import com.melnotia.maimai.net.model.hometab.HomeTabListEntry;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.StringUtils;

import io.reactivex.annotations.NonNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HomeTabCache {

    private static final String TAG = "HomeTabHelper";

    private static final String CACHE_NAME = "cacheNameHomeTab";
    private static final String CACHE_KEY = "cacheKeyHomeTab";

    private static HomeTabListEntry tabList;

    /**
     * Writes only when serialization succeeds and gives non-blank text, so a failed conversion
     * leaves the earlier stored JSON in place.
     */
    private static void saveEntry(@NonNull HomeTabListEntry entry) {
        String data = "";
        try {
            data = JsonUtils.toJson(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isBlank(data)) {
            return;
        }
        SPUtils.getInstance(CACHE_NAME).put(CACHE_KEY, data);
    }

    /**
     * A null entry, a null area list and a zero-size list all count as empty, and each one moves
     * getTopTabs on to the next source.
     */
    private static boolean isTabListEmpty() {
        return tabList == null||tabList.getAreaList()==null || tabList.getAreaList().size()<=0;
    }

    public static void updateFromServer() {
        MaiMaiAgent.getHomeTabList().subscribe(new HttpObserver<HttpResponse<HomeTabListEntry>>() {
            @Override
            protected void onSuccess(HttpResponse<HomeTabListEntry> response) {
                Logger.tag("MaiMaiAgent").log("/home/list/tap/list: %s", response);
                if (response == null || response.data == null) {
                    return;
                }
                // Assigned before saving, so the new tabs are used even when saveEntry skips
                // writing.
                tabList = response.data;
                saveEntry(response.data);
            }

            @Override
            protected void onFailure(BaseException error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * The local tabList shadows the field; this method returns null on any read or parse failure
     * and leaves the assignment to getTopTabs.
     */
    private static HomeTabListEntry loadFromAssets() {
        HomeTabListEntry tabList = null;
        try {
            InputStream is = Utils.getApp().getAssets().open("homeTab.config");
            int available = is.available();
            byte[] buffer = new byte[available];
            is.read(buffer);
            is.close();
            String data = new String(buffer);
            Logger.tag(TAG).log("getAssertConfigTabList data:%s", data);
            tabList = JsonUtils.fromJson(data, HomeTabListEntry.class);
            Logger.tag(TAG).log("getAssertConfigTabList homeTabListEntry:", tabList);
        } catch (Exception e) {
            Logger.tag(TAG).log("error:" + e.getMessage());
        }
        return tabList;
    }

    /**
     * Returns null for blank stored text or a parse failure, which getTopTabs treats as empty.
     */
    private static HomeTabListEntry loadFromCache() {
        String data = SPUtils.getInstance(CACHE_NAME).getString(CACHE_KEY, "");
        if (StringUtils.isBlank(data)) {
            return null;
        }
        Logger.tag(TAG).log( "getCacheHomeTabList data:%s", data);
        try {
            return JsonUtils.fromJson(data, HomeTabListEntry.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Example: if the store holds an entry whose area list is empty, the first check still reports
     * empty after loading it, so the asset is tried next; if that also fails, a new empty list is
     * returned.
     */
    public static List<HomeTabAreaInfo> getTopTabs() {
        if (isTabListEmpty()) {
            tabList = loadFromCache();
        }
        if (isTabListEmpty()) {
            tabList = loadFromAssets();
        }
        if (isTabListEmpty()) {
            return new ArrayList<>();
        }
        List<HomeTabAreaInfo> list = new ArrayList<>();
        for (HomeTabInfo tab : tabList.getAreaList()) {
            // The cast requires every tab with this type id to really be a HomeTabAreaInfo
            // instance, or a ClassCastException is thrown.
            if (tab.getTypeId() == -2) {
                list.add((HomeTabAreaInfo) tab);
            }
        }
        return list;
    }

}
