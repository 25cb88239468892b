/*
 * Keeps one lazily created Retrofit manager for SingleChatApi, built from the configured API URL
 * the first time it is needed.
 */
package com.melnotia.maimai.singlechat.api;

import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.ServerConfig;

import java.io.File;

public class SingleChatApiManager extends BaseRetrofitManager<SingleChatApi> {

    SingleChatApiManager(String baseUrl) {
        super(baseUrl);
    }

    private static SingleChatApiManager instance;
    private static final Object lock = new Object();

    public static SingleChatApiManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    String apiUrl = ServerConfig.UrlConstants.apiUrl;
                    // Retrofit refuses a base URL that lacks a trailing slash, and File.separator
                    // is "/" on Android, so this line supplies the slash when the configured URL
                    // has none.
                    if (!apiUrl.endsWith(File.separator)) apiUrl = apiUrl + File.separator;
                    instance = new SingleChatApiManager(apiUrl);
                }
            }
        }
        return instance;
    }

}
