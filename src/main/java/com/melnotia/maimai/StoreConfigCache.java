/*
 * Loads the store configuration from the server, saves it through `CacheUtils`, and keeps an
 * in-memory map from goods id to `ChatBubble`. `fetchStoreConfig` starts the request. A non-null
 * response replaces the static config and is cached; if the config is still null when `onFinish`
 * runs, the cached copy is loaded instead. Building the bubble map and preloading the horse gift
 * resources happen in a `Runnable` passed to `ThreadUtils2.execute`. Until that has run,
 * `getChatBubble` returns null.
 */
package com.melnotia.maimai;

import android.util.LongSparseArray;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.ChatBubble;
import com.melnotia.maimai.net.model.StoreConfig;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.ThreadUtils2;

public class StoreConfigCache {
    private static final String STORE_CONFIG_KEY = "KEY_STORE_CONFIG";

    /**
     * Shared across fetches: once a config has been set, a later failed request keeps it, and
     * `onFinish` skips the cache fallback.
     */
    private static StoreConfig storeConfig;
    /**
     * Keyed by goods id and rebuilt as a new map only when the config has a non-empty bubble list;
     * otherwise the previous map, or null, stays. If two bubbles share a goods id, the later one
     * in the list wins, because `put` overwrites.
     */
    private static LongSparseArray<ChatBubble> chatBubbles;


    public static void fetchStoreConfig() {
        MaiMaiAgent.getStoreConfig()
                .subscribeWith(new HttpObserver<HttpResponse<StoreConfig>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        e.printStackTrace();
                    }

                    @Override
                    protected void onSuccess(HttpResponse<StoreConfig> storeConfigHttpResponse) {
                        StoreConfig data = storeConfigHttpResponse.data;
                        // Null data leaves the previous config untouched, and `applyConfig` is not
                        // run.
                        if (data != null) {
                            storeConfig = data;
                            applyConfig(true);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (storeConfig == null) {
                            // `CacheUtils.load` may yield null, in which case the null checks in
                            // `applyConfig` skip both the map and the preload. `false` stops the
                            // config just loaded from being written back to the cache.
                            storeConfig = CacheUtils.load(StoreConfig.class, STORE_CONFIG_KEY);
                            applyConfig(false);
                        }
                    }

                    // The `Runnable` reads the static `storeConfig` when it runs, not when it is
                    // queued, so it sees any replacement made in between.
                    private void applyConfig(final boolean shouldCache) {
                        ThreadUtils2.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (shouldCache) {
                                    CacheUtils.save(storeConfig, STORE_CONFIG_KEY);
                                }
                                if (storeConfig != null && storeConfig.chatBubbleList != null && storeConfig.chatBubbleList.size() > 0) {
                                    chatBubbles = new LongSparseArray<>();
                                    for (int i = 0, size = storeConfig.chatBubbleList.size(); i < size; i++) {
                                        ChatBubble chatBubble = storeConfig.chatBubbleList.get(i);
                                        chatBubbles.put(chatBubble.getGoodsId(), chatBubble);
                                    }
                                }
                                if (storeConfig != null && storeConfig.horseList != null && storeConfig.horseList.size() > 0) {
                                    // 更新坐骑数据
                                    GiftUtil.preloadGiftResources(null, storeConfig.horseList);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Returns a new bubble on each call, built from bundled asset images and a fixed font colour,
     * for use when no server bubble applies.
     */
    public static ChatBubble createDefaultChatBubble() {
        ChatBubble chatBubble = new ChatBubble();
        chatBubble.setFiveAndroid("file:///android_asset/bubble/bubble_chat_aristocracy_bg.png");
        chatBubble.setTwo("file:///android_asset/bubble/bubble_chat_aristocracy_tiara.png");
        chatBubble.setFontColor("#FFA435");
        return chatBubble;
    }

    /**
     * Returns null both before the map has been built and when the goods id is not in it.
     */
    public static ChatBubble getChatBubble(long goodsId) {
        if (chatBubbles == null) {
            return null;
        }
        return chatBubbles.get(goodsId);
    }
}
