package com.melnotia.maimai.lottery.api;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.lottery.bean.Hummer;
import com.melnotia.maimai.lottery.bean.HummerCoin;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.RxSchedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Requests of the frenzy-egg lottery, on the app's API host. Every call runs on io and answers on
 * the main thread.
 */
public class LotteryApi {

    public interface Service {
        @Headers({"Accept:application/json;charset=UTF-8"})
        @GET("/room/game/lottery/info")
        Observable<HttpResponse<Hummer>> fetchHummer();

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/lottery/draw")
        Observable<HttpResponse<Hummer>> draw(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/lottery/buy")
        Observable<HttpResponse<HummerCoin>> buyHammer(@Body Map<String, String> params);
    }

    static class Manager extends BaseRetrofitManager<Service> {
        private static Manager instance;

        Manager(String baseUrl) {
            super(baseUrl);
        }

        static synchronized Manager getInstance() {
            if (instance == null) {
                String apiUrl = ServerConfig.UrlConstants.apiUrl;
                if (!apiUrl.endsWith(File.separator)) apiUrl += File.separator;
                instance = new Manager(apiUrl);
            }
            return instance;
        }
    }

    private static Service getApi() {
        return Manager.getInstance().getApiService();
    }

    /**
     * Hammers, lucky bags, the prize pool and the activity banner.
     */
    public static Observable<HttpResponse<Hummer>> fetchHummer() {
        return getApi().fetchHummer().compose(RxSchedulers.<HttpResponse<Hummer>>applySchedulers());
    }

    /**
     * Spends count hammers; the answer holds the new counts and the prizes won.
     */
    public static Observable<HttpResponse<Hummer>> draw(int count) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        return getApi().draw(params).compose(RxSchedulers.<HttpResponse<Hummer>>applySchedulers());
    }

    /**
     * Buys count hammers with gold; the answer holds the new hammer count and gold.
     */
    public static Observable<HttpResponse<HummerCoin>> buyHammer(int count) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        return getApi().buyHammer(params).compose(RxSchedulers.<HttpResponse<HummerCoin>>applySchedulers());
    }
}
