/*
 * Turns typed arguments into the parameter maps that SingleChatApi expects. Each method returns
 * the resulting Observable with RxSchedulers.applySchedulers() already composed in, so callers
 * only subscribe. Every method fetches the service through getApi, so the first request of any
 * kind creates the SingleChatApiManager singleton. The map keys are the field names sent to the
 * server and must match what it reads.
 */
package com.melnotia.maimai.singlechat.api;

import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.utils.RxSchedulers;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class SingleChatRequests {

    public static Observable<HttpResponse<ChatUserInfo>> goOffline() {
        // The map stays empty, so this request carries no parameters in its body.
        Map<String, Object> params = new HashMap<>();
        return getApi().goOffline(params).compose(RxSchedulers.applySchedulers());

    }

    public static Observable<HttpResponse<String>> cancelOrder(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return getApi().cancelOrder(params).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<OrderDetails>> closeOrder(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return getApi().closeOrder(params).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<String>> refuseOrder(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return getApi().refuseOrder(params).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<OrderDetails>> connectChat(long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        return getApi().connectChat(params).compose(RxSchedulers.applySchedulers());
    }

    public static Observable<HttpResponse<OrderDetails>> acceptOrder(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        return getApi().acceptOrder(params).compose(RxSchedulers.applySchedulers());
    }

    /**
     * For evaluateOrder(42, 5) the body map is {orderId=42, grade=5}; the long and the int are
     * boxed to Long and Integer when they are put into the map.
     */
    public static Observable<HttpResponse<String>> evaluateOrder(long orderId, int grade) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("grade", grade);
        return getApi().evaluateOrder(params)
                .compose(RxSchedulers.applySchedulers());
    }

    /**
     * The service is looked up through the manager singleton on every call instead of being cached
     * in this class.
     */
    private static SingleChatApi getApi() {
        return SingleChatApiManager.getInstance().getApiService();
    }
}
