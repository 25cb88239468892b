/*
 * Lazily builds one shared PKApi Retrofit manager for the configured API URL, using double-checked
 * locking on a private lock object.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;

import java.io.File;

public class PKApiManager extends BaseRetrofitManager<PKApi> {

    private static PKApiManager instance;
    private static final Object lock = new Object();

    PKApiManager(String baseUrl) {
        super(baseUrl);
    }

    public static PKApiManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    String apiUrl = ServerConfig.UrlConstants.apiUrl;
                    // On Android File.separator is "/", so this makes the base URL end with a
                    // slash, which Retrofit requires.
                    if (!apiUrl.endsWith(File.separator)) apiUrl += File.separator;
                    instance = new PKApiManager(apiUrl);
                }
            }
        }
        return instance;
    }

}
