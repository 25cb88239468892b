/*
 * Carries a chat order's new state, with status codes STATE_ACCEPTING, STATE_CHATTING and
 * STATE_CLOSED. The float window compares OrderDetails.status with these same constants to decide
 * whether it shows.
 */
package com.melnotia.maimai.singlechat.notify;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.singlechat.bean.OrderDetails;
import com.melnotia.maimai.utils.JsonUtils;
import java.io.Serializable;

public class ChatStateNotify implements Serializable{
    public long orderId;//订单id
    public int status;//状态
    @Expose
    public OrderDetails order;//订单详情

    /**
     * 接单中
     */
    public static final int STATE_ACCEPTING=1;

    /**
     * 聊天中
     */
    public static final int STATE_CHATTING=2;

    /**
     * 已结束
     */
    public static final int STATE_CLOSED=3;

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
