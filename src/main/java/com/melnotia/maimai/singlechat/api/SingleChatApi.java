package com.melnotia.maimai.singlechat.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;

import io.reactivex.w;

import java.util.Map;

import retrofit2.q.k;
import retrofit2.q.o;

/**
 * Every call sends its fields as one map built in SingleChatRequests; goOffline sends an empty
 * map.
 */
interface SingleChatApi {

    /**
     * These endpoints differ only in path and reply type; closeOrder, connectChat and acceptOrder
     * return the order, while the others return a plain string.
     */
    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/off")
    w<HttpResponse<ChatUserInfo>> goOffline(@retrofit2.q.a_2 Map<String, Object> param);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/order/cancel")
    w<HttpResponse<String>> cancelOrder(@retrofit2.q.a_2 Map<String, Object> param);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/order/close")
    w<HttpResponse<OrderDetails>> closeOrder(@retrofit2.q.a_2 Map<String, Object> param);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/order/refused")
    w<HttpResponse<String>> refuseOrder(@retrofit2.q.a_2 Map<String, Object> param);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/connect")
    w<HttpResponse<OrderDetails>> connectChat(@retrofit2.q.a_2 Map<String, Object> params);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/order/accept")
    w<HttpResponse<OrderDetails>> acceptOrder(@retrofit2.q.a_2 Map<String, Object> params);

    @k("Accept:application/json;charset=UTF-8")
    @o("/room/chat/single/order/evaluation")
    w<HttpResponse<String>> evaluateOrder(@retrofit2.q.a_2 Map<String, Object> params);
}
