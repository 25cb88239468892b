/*
 * Generic envelope for a server notification with a typed payload in data; every field is marked
 * @Expose, and toString serializes the whole object to JSON through JsonUtils.
 */
package com.melnotia.maimai.net.websocket;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.melnotia.maimai.utils.JsonUtils;
/**
 * description: 服务端通知提供的对象
 *
 */
public class BaseNotifyObject<T> {
    /**
     * MessageDispatcher.onNotify overwrites this with the notification's uri after parsing, so it
     * holds the TypeRegistry key rather than whatever the JSON carried.
     */
    @Expose
    public long command;
    /**
     * 是否成功,false 表示消息有问题
     */
    @Expose
    public boolean success;

    @Expose
    public int code;

    @Expose
    public String message;

    @Expose
    public int messageId;

    @Expose
    public T data;

    @Override
    @NonNull
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
