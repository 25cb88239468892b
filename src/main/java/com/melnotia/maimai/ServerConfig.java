/*
 * Holds the server URL and heartbeat settings, starting from built-in defaults that values from
 * Firebase Remote Config can replace. `initRemoteConfig` stores the Remote Config instance and
 * then calls `applyConfigs`, which copies the values persisted in `AppState` into
 * `currentUrlConfig` and `currentNetConfig`, falling back to the defaults when a value is absent
 * or invalid. `fetchRemoteConfig` does nothing until `initRemoteConfig` has run. It parses the
 * fetched JSON into `AppState` only and posts a `FlagHolder` with the outcome, so the new values
 * reach the current fields on a later `applyConfigs`. `UrlConstants` derives every page URL once,
 * when that nested class is first initialized, from whatever `currentUrlConfig` holds at that
 * moment.
 */
package com.melnotia.maimai;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.FlagHolder;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {
    /**
     * Built-in URLs for four environments (prod, dev, prev, test); this is used whenever the
     * stored URL config is null or has no prod entry, and `UrlConstants` only ever reads prod and
     * test from it.
     */
    public static final UrlConfigItem DEFAULT_URL_CONFIG;
    /**
     * Heartbeat fallback used when no valid network config is stored.
     */
    public static final NetConfig DEFAULT_NET_CONFIG;

    static {
        DEFAULT_URL_CONFIG = new UrlConfigItem();
        DEFAULT_URL_CONFIG.prod = new UrlItem();
        DEFAULT_URL_CONFIG.prod.urlSettings = new UrlSettings();
        DEFAULT_URL_CONFIG.prod.urlSettings.apiUrl = "https://api.vendor.example";
        DEFAULT_URL_CONFIG.prod.urlSettings.wsUrl = "wss://ws.vendor.example";
        DEFAULT_URL_CONFIG.prod.urlSettings.h5Url = "https://h5.vendor.example";
        DEFAULT_URL_CONFIG.prod.urlSettings.officialWebsite = "http://product.example/";

        DEFAULT_URL_CONFIG.dev = new UrlItem();
        DEFAULT_URL_CONFIG.dev.urlSettings = new UrlSettings();
        DEFAULT_URL_CONFIG.dev.urlSettings.apiUrl = "https://api-dev.vendor.example";
        DEFAULT_URL_CONFIG.dev.urlSettings.wsUrl = "wss://ws-dev.vendor.example";
        DEFAULT_URL_CONFIG.dev.urlSettings.h5Url = "http://h5-dev.vendor.example";
        DEFAULT_URL_CONFIG.dev.urlSettings.officialWebsite = "http://product.example/";

        DEFAULT_URL_CONFIG.prev = new UrlItem();
        DEFAULT_URL_CONFIG.prev.urlSettings = new UrlSettings();
        DEFAULT_URL_CONFIG.prev.urlSettings.apiUrl = "https://api-prev.vendor.example";
        DEFAULT_URL_CONFIG.prev.urlSettings.wsUrl = "wss://ws-prev.vendor.example";
        DEFAULT_URL_CONFIG.prev.urlSettings.h5Url = "https://h5-prev.vendor.example";
        DEFAULT_URL_CONFIG.prev.urlSettings.officialWebsite = "http://product.example/";

        DEFAULT_URL_CONFIG.test = new UrlItem();
        DEFAULT_URL_CONFIG.test.urlSettings = new UrlSettings();
        DEFAULT_URL_CONFIG.test.urlSettings.apiUrl = "http://api-test.vendor.example";
        DEFAULT_URL_CONFIG.test.urlSettings.wsUrl = "wss://ws-test.vendor.example";
        DEFAULT_URL_CONFIG.test.urlSettings.h5Url = "http://h5-test.vendor.example";
        DEFAULT_URL_CONFIG.test.urlSettings.officialWebsite = "http://product.example/";

        // `heartbeatInterval` must stay above zero here, because `applyConfigs` and
        // `fetchRemoteConfig` both treat a value of 0 or less as "no usable config".
        DEFAULT_NET_CONFIG = new NetConfig();
        DEFAULT_NET_CONFIG.heartbeatInterval = 10;
        DEFAULT_NET_CONFIG.heartbeatTimeout = 5;
        DEFAULT_NET_CONFIG.heartbeatMaxFailure = 3;
        DEFAULT_NET_CONFIG.roomReartbeatInterval = 10;
    }

    /**
     * The configs the rest of the app reads; in this class they are assigned only by
     * `applyConfigs`, and `currentUrlConfig` also by the `UrlConstants` initializer when it falls
     * back to defaults.
     */
    public static NetConfig currentNetConfig;
    public static UrlConfigItem currentUrlConfig;
    /**
     * Stays null until `initRemoteConfig` runs, and `fetchRemoteConfig` returns early while it is
     * null.
     */
    private static FirebaseRemoteConfig remoteConfig;

    /**
     * Asynchronous: it returns immediately, and all the work happens in the completion listener
     * once Firebase has fetched and activated values.
     */
    public static void fetchRemoteConfig() {
        if (remoteConfig == null) {
            return;
        }

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // The `fetchAndActivate` result is true when this call activated newly
                            // fetched values, and false when the values were already active, in
                            // which case they are only used to fill in a missing stored config.
                            boolean update = task.getResult().booleanValue();
                            String baseResult = remoteConfig.getString("base");


                            // Both keys hold JSON text; the `TextUtils.isEmpty` guards below skip
                            // a key that yields null or an empty string, leaving the stored config
                            // as it was.
                            String netConfigResult = remoteConfig.getString("net_config");
                            Logger.log("firebaseRemoteConfig: update=%s baseResult=%s netConfigResult=%s", update, baseResult, netConfigResult);

                            //更新NetConfig
                            if (!TextUtils.isEmpty(netConfigResult)) {
                                // With fresh values, the parsed config replaces the stored one;
                                // without them, it is parsed only if the stored
                                // `heartbeatInterval` is 0 or less. Only `heartbeatMaxFailure` > 0
                                // is checked before storing, so a parsed config with
                                // `heartbeatInterval` 0 gets stored and is then swapped for
                                // `DEFAULT_NET_CONFIG` by the next `applyConfigs`.
                                if (update) {
                                    NetConfig netConfig = new Gson().fromJson(netConfigResult, NetConfig.class);
                                    if (netConfig != null && netConfig.heartbeatMaxFailure > 0) {
                                        AppState.netConfig.set(netConfig);
                                    }
                                } else if (AppState.netConfig.get().heartbeatInterval <= 0) {
                                    NetConfig netConfig = new Gson().fromJson(netConfigResult, NetConfig.class);
                                    if (netConfig != null && netConfig.heartbeatMaxFailure > 0) {
                                        AppState.netConfig.set(netConfig);
                                    }
                                }
                            }

                            //更新UrlConfig
                            if (!TextUtils.isEmpty(baseResult)) {
                                // The parsed URL config is stored without a null check; if the
                                // stored value ends up null or lacking prod, the next
                                // `applyConfigs` resets it to `DEFAULT_URL_CONFIG`.
                                if (update) {
                                    UrlConfigItem urlConfigItem = new Gson().fromJson(baseResult, UrlConfigItem.class);
                                    AppState.urlConfig.set(urlConfigItem);
                                } else if (AppState.urlConfig.get().prod == null) {
                                    UrlConfigItem urlConfigItem = new Gson().fromJson(baseResult, UrlConfigItem.class);
                                    AppState.urlConfig.set(urlConfigItem);
                                }
                            }

                            // `true` means only that the fetch succeeded, whether or not anything
                            // was stored; listeners get `false` on failure.
                            EventMessages.postSticky(new FlagHolder(true));
                        } else {
                            Logger.log("firebaseRemoteConfig: Config params fail");

                            EventMessages.postSticky(new FlagHolder(false));
                        }
                    }
                });

    }


    /**
     * Must run before `fetchRemoteConfig` has any effect. The settings builder is given no
     * options, so the library defaults apply.
     */
    public static void initRemoteConfig() {
        ServerConfig.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        if (ServerConfig.remoteConfig != null) {
            try {
                // An error while applying settings is logged and swallowed, so `applyConfigs`
                // below still runs and the current fields always get values.
                ServerConfig.remoteConfig.setConfigSettings(configSettings);

            } catch (Throwable e) {
                Logger.error(e);
            }
        }

        applyConfigs();
    }

    /**
     * A stored URL config counts as valid only with a non-null prod entry, and a net config only
     * with `heartbeatInterval` > 0; anything invalid is replaced by the default both in `AppState`
     * and in the current field. Example: stored `heartbeatInterval` 0 gives `currentNetConfig` =
     * `DEFAULT_NET_CONFIG` with interval 10.
     */
    public static void applyConfigs() {
        //应用UrlConfig
        UrlConfigItem urlConfig = AppState.urlConfig.get();
        if (urlConfig == null) {
            AppState.urlConfig.set(DEFAULT_URL_CONFIG);
            currentUrlConfig = DEFAULT_URL_CONFIG;
        } else if (urlConfig.prod == null) {
            AppState.urlConfig.set(DEFAULT_URL_CONFIG);
            currentUrlConfig = DEFAULT_URL_CONFIG;
        } else {
            currentUrlConfig = urlConfig;
        }

        //应用NetConfig
        NetConfig netConfig = AppState.netConfig.get();
        if (netConfig == null) {
            currentNetConfig = DEFAULT_NET_CONFIG;
            AppState.netConfig.set(DEFAULT_NET_CONFIG);
        } else if (netConfig.heartbeatInterval <= 0) {
            currentNetConfig = DEFAULT_NET_CONFIG;
            AppState.netConfig.set(DEFAULT_NET_CONFIG);
        } else {
            currentNetConfig = netConfig;
        }

        // Calling `describeUrls` triggers `UrlConstants` initialization on first use, so the URLs
        // come from the `currentUrlConfig` just set above; on later calls the class is already
        // initialized and its URLs do not change.
        Logger.tag("UrlConfig").log(UrlConstants.describeUrls());
        Logger.tag("NetConfig").log("" + currentNetConfig);
    }

    /**
     * Each URL is a static field computed once in the static block below; changing
     * `currentUrlConfig` afterwards does not recompute them.
     */
    public static class UrlConstants {
        /**
         * Read from `BaseApplication` once, when this class is initialized; it chooses test
         * settings (true) or prod settings (false).
         */
        public static boolean isDebug = BaseApplication.isDebug;

        public static String apiUrl;
        public static String h5Url;
        public static String wsUrl;
        // 官网
        public static String officialWebsite;
        public static String officialHost;
        public static String wsChatUrl;
        public static String h5JumpRoomUrl;
        public static List<String> h5Domains;
        public static String serviceUrl;
        public static String privacyUrl;
        public static String helpUrl;
        public static String broadcastUrl;
        public static String giftGetUrl;
        public static String levelUrl;
        public static String userFamilyUrl;
        public static String maimaiStoreUrl;
        public static String maimaiAristocracyUrl;
        public static String inviteRewardUrl;
        public static String exchangeRewardUrl;
        public static String faqUrl;
        // 我要直播
        public static String hostUrl;
        public static String tarotUrl;
        public static String punishUrl;
        public static String launchUrl;
        public static String certificateUrl;
        public static String hostTaskUrl;

        static {
            // Covers init before applyConfigs has run. Prod is checked, and in debug builds test
            // is checked too.
            if (currentUrlConfig == null || currentUrlConfig.prod == null || currentUrlConfig.prod.urlSettings == null
                    || (isDebug && (currentUrlConfig.test == null || currentUrlConfig.test.urlSettings == null))) {
                // This writes the outer `currentUrlConfig` but not `AppState`, so the stored
                // config can still differ from what these URLs were built from.
                currentUrlConfig = DEFAULT_URL_CONFIG;
            }

            // Debug builds read test and other builds read prod; dev and prev are never used here.
            // Every page URL below is `h5Url` plus a path, e.g. `levelUrl` = `h5Url` + "/level".
            apiUrl = (isDebug ? currentUrlConfig.test : currentUrlConfig.prod).urlSettings.apiUrl;
            h5Url = (isDebug ? currentUrlConfig.test : currentUrlConfig.prod).urlSettings.h5Url;
            wsUrl = (isDebug ? currentUrlConfig.test : currentUrlConfig.prod).urlSettings.wsUrl;
            officialWebsite = (isDebug ? currentUrlConfig.test : currentUrlConfig.prod).urlSettings.officialWebsite;

            // Holds the full website string, scheme included, not just a host name.
            officialHost = officialWebsite;
            wsChatUrl = wsUrl + "/chat";
            h5JumpRoomUrl = h5Url + "/room/";
            // The capacity of 3 is only a starting size; `buildHostWhitelist` adds five entries
            // and the list grows.
            h5Domains = new ArrayList<>(3);
            serviceUrl = h5Url + "/pc_index/maimai/";
            privacyUrl = h5Url + "/help/privacy.html";
            helpUrl = h5Url + "/help/content/detail/2665.html";
            broadcastUrl = h5Url + "/help/content/detail/2745.html";
            giftGetUrl = h5Url + "/wap/act/carnival/index.html";
            levelUrl = h5Url + "/level";
            userFamilyUrl = h5Url + "/family/home";
            maimaiStoreUrl = h5Url + "/store/my";
            maimaiAristocracyUrl = h5Url + "/aristocracy";
            // 邀请返利
            inviteRewardUrl = h5Url + "/invite/home";
            // 兑换码
            exchangeRewardUrl = h5Url + "/invite/exchange?id=1";

            faqUrl = h5Url + "/faq";
            // 我要直播
            hostUrl = h5Url + "/host";
            tarotUrl = h5Url + "/tarot";
            punishUrl = h5Url + "/punish";
            launchUrl = h5Url + "/launch";
            certificateUrl = h5Url + "/certificate";
            // Contains a %s placeholder that callers must fill in, for example with
            // `String.format`.
            hostTaskUrl = h5Url + "/hostTask/%s";
            // Must run after `h5Url`, `apiUrl` and `officialWebsite` are set and `h5Domains` has
            // been created, since it reads all four.
            buildHostWhitelist();

            // Fixed pages replace the h5-based service and privacy URLs
            serviceUrl = "http://review.example/service.html";
            privacyUrl = "http://review.example/privicy.html";
        }

        /**
         * Builds a log string of the URL fields up to `faqUrl`; `hostUrl` and the later page URLs
         * are not included.
         */
        public static String describeUrls() {
            return "URL{" +
                    "debug=" + isDebug +
                    ", apiUrl='" + apiUrl + '\'' +
                    ", h5Url='" + h5Url + '\'' +
                    ", wsUrl='" + wsUrl + '\'' +
                    ", officialWebsite='" + officialWebsite + '\'' +
                    ", offical_host='" + officialHost + '\'' +
                    ", ws_chat='" + wsChatUrl + '\'' +
                    ", h5_jump_room_url='" + h5JumpRoomUrl + '\'' +
                    ", h5_domain='" + h5Domains + '\'' +
                    ", service_url='" + serviceUrl + '\'' +
                    ", privacy_url='" + privacyUrl + '\'' +
                    ", help_url='" + helpUrl + '\'' +
                    ", broadcast_url='" + broadcastUrl + '\'' +
                    ", gift_get_url='" + giftGetUrl + '\'' +
                    ", level_url='" + levelUrl + '\'' +
                    ", user_family_url='" + userFamilyUrl + '\'' +
                    ", maimai_store='" + maimaiStoreUrl + '\'' +
                    ", maimai_aristocracy='" + maimaiAristocracyUrl + '\'' +
                    ", invite_reward_url='" + inviteRewardUrl + '\'' +
                    ", exchange_reward_url='" + exchangeRewardUrl + '\'' +
                    ", faq='" + faqUrl + '\'' +
                    '}';
        }

        /**
         * Adds the hosts parsed from the h5, api and official URLs, then two fixed domains, in
         * that order, so the list ends with five entries. `Uri.getHost` returns null for a string
         * without a host, and that null is added as is.
         */
        private static void buildHostWhitelist() {
            Uri uriH5 = Uri.parse(h5Url);
            String hostH5 = uriH5.getHost();

            Uri uriApi = Uri.parse(apiUrl);
            String hostApi = uriApi.getHost();

            Uri uriOfficial = Uri.parse(officialWebsite);
            String hostOfficial = uriOfficial.getHost();

            h5Domains.add(hostH5);
            h5Domains.add(hostApi);
            h5Domains.add(hostOfficial);
            h5Domains.add("product.example");
            h5Domains.add("vendor.example");
        }
    }


}
