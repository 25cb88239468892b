/*
 * Declares the Retrofit endpoints for the one-to-one chat order flow: going offline, connecting to
 * a user, and accepting, refusing, cancelling, closing and rating an order. Every call is a POST
 * whose body is a parameter map built by the caller. Each call asks for a JSON response and
 * returns an RxJava Observable of HttpResponse that wraps the typed payload. The interface is
 * package-private, so other packages reach it through SingleChatRequests.
 */
package com.melnotia.maimai.singlechat.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface SingleChatApi {

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/off")
    Observable<HttpResponse<ChatUserInfo>> goOffline(@Body Map<String, Object> param);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/order/cancel")
    Observable<HttpResponse<String>> cancelOrder(@Body Map<String, Object> param);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/order/close")
    Observable<HttpResponse<OrderDetails>> closeOrder(@Body Map<String, Object> param);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/order/refused")
    Observable<HttpResponse<String>> refuseOrder(@Body Map<String, Object> param);

    /**
     * This endpoint is keyed by a user id rather than an order id, and its reply carries an
     * OrderDetails.
     */
    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/connect")
    Observable<HttpResponse<OrderDetails>> connectChat(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/order/accept")
    Observable<HttpResponse<OrderDetails>> acceptOrder(@Body Map<String, Object> params);

    @Headers("Accept:application/json;charset=UTF-8")
    @POST("/room/chat/single/order/evaluation")
    Observable<HttpResponse<String>> evaluateOrder(@Body Map<String, Object> params);
}
