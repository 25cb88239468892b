package com.melnotia.maimai.net.http;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.net.websocket.TSLUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OkHttp clients of the app. They share one connection pool and dispatcher:
 * the base client (plain downloads), the API client (session cookie + response cache) and the
 * websocket client (session cookie, TLS pinned to the app's certificate for wss).
 */
public class OkHttps {

    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 20;
    private static final long WRITE_TIMEOUT_SECONDS = 20;
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static volatile OkHttpClient baseClient;
    private static volatile OkHttpClient apiClient;
    private static volatile OkHttpClient webSocketClient;

    public static OkHttpClient getBaseOkClient() {
        if (baseClient == null) {
            synchronized (OkHttps.class) {
                if (baseClient == null) {
                    baseClient = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return baseClient;
    }

    /**
     * The client Retrofit uses: every request carries the session cookie, responses are cached in
     * AppState.getOkHttpCacheDir() as their headers allow.
     */
    public static OkHttpClient getApiClient() {
        if (apiClient == null) {
            synchronized (OkHttps.class) {
                if (apiClient == null) {
                    OkHttpClient.Builder builder = getBaseOkClient().newBuilder()
                            .addInterceptor(new SessionInterceptor());
                    Cache cache = createCache();
                    if (cache != null) {
                        builder.cache(cache);
                    }
                    apiClient = builder.build();
                }
            }
        }
        return apiClient;
    }

    /**
     * The client the IM websocket connects with. The heartbeat is the app's own (PING frames), so
     * OkHttp's ping is off and reads never time out. A wss connection trusts only the app's
     * certificate, through TSLUtils.
     */
    public static OkHttpClient getWebSocketClient(boolean secure) {
        if (!secure) {
            if (webSocketClient == null) {
                synchronized (OkHttps.class) {
                    if (webSocketClient == null) {
                        webSocketClient = webSocketBuilder().build();
                    }
                }
            }
            return webSocketClient;
        }
        OkHttpClient.Builder builder = webSocketBuilder();
        SSLSocketFactory factory = TSLUtils.getSSLSocketFactory();
        X509TrustManager trustManager = pinnedTrustManager();
        if (factory != null && trustManager != null) {
            builder.sslSocketFactory(factory, trustManager);
        }
        return builder.build();
    }

    private static OkHttpClient.Builder webSocketBuilder() {
        return getBaseOkClient().newBuilder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .pingInterval(0, TimeUnit.MILLISECONDS)
                .addInterceptor(new SessionInterceptor());
    }

    /**
     * The same trust manager TSLUtils.getSSLSocketFactory() initialises its context with.
     */
    private static X509TrustManager pinnedTrustManager() {
        TrustManager[] managers = ActivityNavigator.isDebugMode() ? TSLUtils.getTrustManager()
                : TSLUtils.getPitaLiveTrustManager();
        if (managers == null) {
            return null;
        }
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        return null;
    }

    private static Cache createCache() {
        try {
            File dir = AppState.getOkHttpCacheDir();
            if (dir == null) {
                return null;
            }
            return new Cache(dir, CACHE_SIZE);
        } catch (Exception e) {
            // No external cache directory: requests go uncached.
            return null;
        }
    }

    /**
     * Adds the session cookie ("mm-token", the value RequestUtil.commonParam() gives, as on the H5
     * pages) and the language cookie to each request.
     */
    static class SessionInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String cookie = RequestUtil.TOKEN_COOKIE + "=" + RequestUtil.commonParam()
                    + "; " + RequestUtil.LANG_COOKIE + "=" + Locale.getDefault().getLanguage();
            String existing = request.header("Cookie");
            if (existing != null && existing.length() > 0) {
                cookie = existing + "; " + cookie;
            }
            return chain.proceed(request.newBuilder().header("Cookie", cookie).build());
        }
    }
}
