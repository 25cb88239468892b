/*
 * Wraps the tarot game's HTTP endpoints. Service declares them for Retrofit, Manager holds the one
 * lazily built Retrofit client for the API host, and the public static methods build the request
 * bodies and compose the scheduler transformer onto each call. Nothing is sent until a caller
 * subscribes to the returned Observable. Bodies are string maps, and every call on an existing
 * game sends uid, roomId and gameId together.
 */
package com.melnotia.maimai.tarot.api;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.tarot.bean.TarotInfo;
import com.melnotia.maimai.tarot.bean.TarotRecord;
import com.melnotia.maimai.utils.RxSchedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests of the tarot seat game, on the app's API host. Every call runs on io and answers on the
 * main thread.
 */
public class TarotRequests {

    /**
     * Endpoint declarations. Each returns the server's HttpResponse wrapper: a TarotInfo for game
     * and seat changes, a plain String for start and end, and a list for the records.
     */
    public interface Service {
        @Headers({"Accept:application/json;charset=UTF-8"})
        @GET("/room/game/tarot/info")
        Observable<HttpResponse<TarotInfo>> getRouletteInfo(@Query("roomId") long roomId);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/tarot/create")
        Observable<HttpResponse<TarotInfo>> createGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/tarot/seat/join")
        Observable<HttpResponse<TarotInfo>> joinSeat(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/tarot/seat/quit")
        Observable<HttpResponse<TarotInfo>> quitSeat(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/tarot/start")
        Observable<HttpResponse<String>> startGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/tarot/end")
        Observable<HttpResponse<String>> endGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @GET("/room/game/tarot/records")
        Observable<HttpResponse<List<TarotRecord>>> getRecords();
    }

    /**
     * Process-wide holder of the Retrofit service for the API host. getInstance is synchronized,
     * so two threads calling it first do not build two clients.
     */
    static class Manager extends BaseRetrofitManager<Service> {
        private static Manager instance;

        Manager(String baseUrl) {
            super(baseUrl);
        }

        static synchronized Manager getInstance() {
            if (instance == null) {
                String apiUrl = ServerConfig.UrlConstants.apiUrl;
                // Retrofit needs a base URL that ends in a slash, so one is appended when apiUrl
                // lacks it; on Android, File.separator is that slash.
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
     * Builds the common body of the calls on an existing game, with all numbers sent as decimal
     * strings. Example: uid 7, roomId 100 and gameId 3 give {uid=7, roomId=100, gameId=3}.
     */
    private static Map<String, String> gameParams(long uid, long roomId, long gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("roomId", String.valueOf(roomId));
        params.put("gameId", String.valueOf(gameId));
        return params;
    }

    public static Observable<HttpResponse<TarotInfo>> getRouletteInfo(long roomId) {
        return getApi().getRouletteInfo(roomId).compose(RxSchedulers.<HttpResponse<TarotInfo>>applySchedulers());
    }

    /**
     * The owner opens a new game of the given type in the room.
     */
    public static Observable<HttpResponse<TarotInfo>> createGame(long uid, long roomId, int type) {
        // A game being created has no gameId yet, so this body is built by hand with the game type
        // in its place.
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("roomId", String.valueOf(roomId));
        params.put("type", String.valueOf(type));
        return getApi().createGame(params).compose(RxSchedulers.<HttpResponse<TarotInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<TarotInfo>> joinSeat(long uid, long roomId, int index, long gameId) {
        Map<String, String> params = gameParams(uid, roomId, gameId);
        // The seat index goes in as "seat" next to the common fields, and quitSeat sends the same
        // body shape.
        params.put("seat", String.valueOf(index));
        return getApi().joinSeat(params).compose(RxSchedulers.<HttpResponse<TarotInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<TarotInfo>> quitSeat(long uid, long roomId, int index, long gameId) {
        Map<String, String> params = gameParams(uid, roomId, gameId);
        params.put("seat", String.valueOf(index));
        return getApi().quitSeat(params).compose(RxSchedulers.<HttpResponse<TarotInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<String>> startGame(long uid, long roomId, long gameId) {
        return getApi().startGame(gameParams(uid, roomId, gameId)).compose(RxSchedulers.<HttpResponse<String>>applySchedulers());
    }

    public static Observable<HttpResponse<String>> endGame(long uid, long roomId, long gameId) {
        return getApi().endGame(gameParams(uid, roomId, gameId)).compose(RxSchedulers.<HttpResponse<String>>applySchedulers());
    }

    /**
     * The request carries no uid or room id, and the list the server returns is handed on
     * unchanged.
     */
    public static Observable<HttpResponse<List<TarotRecord>>> getRecords() {
        return getApi().getRecords().compose(RxSchedulers.<HttpResponse<List<TarotRecord>>>applySchedulers());
    }
}
