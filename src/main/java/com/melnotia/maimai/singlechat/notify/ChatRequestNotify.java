/*
 * Holds an incoming chat request: the order id, the visiting user and the price. convert copies
 * these three fields into a new OrderDetails and leaves its other fields at their defaults. The
 * visit object is shared by reference between this notify and the result, not copied.
 */
package com.melnotia.maimai.singlechat.notify;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.singlechat.bean.ChatUserInfo;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.utils.JsonUtils;
import java.io.Serializable;

public class ChatRequestNotify implements Serializable{

    @Expose
    public long orderId;//订单id

    @Expose
    public ChatUserInfo visit;

    @Expose
    public int price;

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public OrderDetails convert(){
        OrderDetails orderDetails = new OrderDetails();
        orderDetails.orderId = this.orderId;
        orderDetails.visit = this.visit;
        orderDetails.price = this.price;

        return orderDetails;
    }

}
