/*
 * Declares the Retrofit endpoints of the roulette game. Each is wrapped in a static method that
 * builds the parameter map, fetches the lazily created service and applies the shared schedulers.
 * Start, join, exit and close send uid, roomId and gameId as strings in the request body through
 * gameParams. Create sends only uid and roomId, ticket buying sends only the count, info uses a
 * query parameter and records sends nothing. The returned Observable is cold, so nothing goes out
 * until a caller subscribes.
 */
package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteRecord;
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
 * Requests of the elimination roulette, on the app's API host. Every call runs on io and answers
 * on the main thread.
 */
public class RouletteApi {

    /**
     * The paths begin with a slash, so Retrofit resolves them against the root of the base url's
     * host and ignores any path part the base url has.
     */
    public interface Service {
        @Headers({"Accept:application/json;charset=UTF-8"})
        @GET("/room/game/roulette/info")
        Observable<HttpResponse<RouletteInfo>> getRouletteInfo(@Query("roomId") long roomId);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/create")
        Observable<HttpResponse<RouletteInfo>> createGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/start")
        Observable<HttpResponse<String>> startGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/join")
        Observable<HttpResponse<RouletteInfo>> joinGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/exit")
        Observable<HttpResponse<RouletteInfo>> exitGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/close")
        Observable<HttpResponse<String>> closeGame(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @POST("/room/game/roulette/ticket/buy")
        Observable<HttpResponse<String>> buyTickets(@Body Map<String, String> params);

        @Headers({"Accept:application/json;charset=UTF-8"})
        @GET("/room/game/roulette/records")
        Observable<HttpResponse<List<RouletteRecord>>> getRecords();
    }

    /**
     * Holds one manager for the process. The api url is read from the config only on first use, so
     * later changes to that config field do not reach this manager.
     */
    static class Manager extends BaseRetrofitManager<Service> {
        private static Manager instance;

        Manager(String baseUrl) {
            super(baseUrl);
        }

        /**
         * Synchronized so that two threads calling at once cannot each build a manager.
         */
        static synchronized Manager getInstance() {
            if (instance == null) {
                String apiUrl = ServerConfig.UrlConstants.apiUrl;
                // Retrofit rejects a base url that does not end in a slash, so one is appended
                // when missing; File.separator is a slash on Android.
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
     * For example, user 7, room 42 and game 3 give {uid="7", roomId="42", gameId="3"}.
     */
    private static Map<String, String> gameParams(long userId, long roomId, long gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("roomId", String.valueOf(roomId));
        params.put("gameId", String.valueOf(gameId));
        return params;
    }

    public static Observable<HttpResponse<RouletteInfo>> getRouletteInfo(long roomId) {
        return getApi().getRouletteInfo(roomId).compose(RxSchedulers.<HttpResponse<RouletteInfo>>applySchedulers());
    }

    /**
     * The owner opens a new game in the room.
     */
    public static Observable<HttpResponse<RouletteInfo>> createGame(long userId, long roomId) {
        // There is no gameId here because the game does not exist yet; the new game comes back in
        // the response data.
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("roomId", String.valueOf(roomId));
        return getApi().createGame(params).compose(RxSchedulers.<HttpResponse<RouletteInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<String>> startGame(long userId, long roomId, long gameId) {
        return getApi().startGame(gameParams(userId, roomId, gameId)).compose(RxSchedulers.<HttpResponse<String>>applySchedulers());
    }

    public static Observable<HttpResponse<RouletteInfo>> joinGame(long userId, long roomId, long gameId) {
        return getApi().joinGame(gameParams(userId, roomId, gameId)).compose(RxSchedulers.<HttpResponse<RouletteInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<RouletteInfo>> exitGame(long userId, long roomId, long gameId) {
        return getApi().exitGame(gameParams(userId, roomId, gameId)).compose(RxSchedulers.<HttpResponse<RouletteInfo>>applySchedulers());
    }

    public static Observable<HttpResponse<String>> closeGame(long userId, long roomId, long gameId) {
        return getApi().closeGame(gameParams(userId, roomId, gameId)).compose(RxSchedulers.<HttpResponse<String>>applySchedulers());
    }

    /**
     * Only the count is sent; no user or room id goes into this body.
     */
    public static Observable<HttpResponse<String>> buyTickets(int num) {
        Map<String, String> params = new HashMap<>();
        params.put("num", String.valueOf(num));
        return getApi().buyTickets(params).compose(RxSchedulers.<HttpResponse<String>>applySchedulers());
    }

    public static Observable<HttpResponse<List<RouletteRecord>>> getRecords() {
        return getApi().getRecords().compose(RxSchedulers.<HttpResponse<List<RouletteRecord>>>applySchedulers());
    }
}
