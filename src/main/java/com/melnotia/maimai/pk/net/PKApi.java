/*
 * Retrofit service for the PK game endpoints: a paged list fetch and two posts that start or
 * accept a game, each returning an RxJava Observable of the HttpResponse envelope.
 */
package com.melnotia.maimai.pk.net;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.net.model.pk.GameInfoWrapper;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PKApi {
    /**
     * Every call asks for UTF-8 JSON; the start and accept bodies are plain string maps built by
     * PKRequests.
     */
    @Headers({"Accept:application/json;charset=UTF-8"})
    @GET("/room/game/pk/list/v2")
    Observable<HttpResponse<GameInfoWrapper>> fetchPkList(@Query("page") int page, @Query("size") int size);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/game/pk/start")
    Observable<HttpResponse<GameInfo>> startPk(@Body Map<String, String> params);

    @Headers({"Accept:application/json;charset=UTF-8"})
    @POST("/room/game/pk/accept")
    Observable<HttpResponse<GameInfo>> acceptPk(@Body Map<String, String> params);
}
