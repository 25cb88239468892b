package com.melnotia.maimai.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.net.http.AdvertConfigRsp;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;

/**
 * The splash advert. The launch screen shows the advert fetched on an earlier launch (its image
 * already in Glide's disk cache); each read starts a fetch of the current one for the next
 * launch.
 */
public class AdvertConfigManager {

    private static final String KEY_ADVERT_CONFIG = "Key_Advert_Config";

    /**
     * The advert saved by the last fetch, or null.
     */
    public static AdvertConfig getAdvertConfig() {
        AdvertConfig config = CacheUtils.load(AdvertConfig.class, KEY_ADVERT_CONFIG);
        refresh();
        return config;
    }

    private static void refresh() {
        MaiMaiAgent.getAppAdvertConfig().subscribe(new HttpObserver<HttpResponse<AdvertConfigRsp>>() {
            @Override
            protected void onSuccess(HttpResponse<AdvertConfigRsp> response) {
                if (response == null || !response.success) {
                    return;
                }
                final AdvertConfig config = response.data == null ? null : response.data.advertConfig;
                ThreadUtils2.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A reply without an advert removes the saved one.
                        CacheUtils.save(config, KEY_ADVERT_CONFIG);
                        if (config != null && !TextUtils.isEmpty(config.getAndroidImg())) {
                            // Downloads the image into Glide's disk cache for the next launch.
                            Glide.with(Utils.getApp()).downloadOnly().load(config.getAndroidImg()).submit();
                        }
                    }
                });
            }

            @Override
            protected void onFailure(BaseException exception) {
            }
        });
    }
}
