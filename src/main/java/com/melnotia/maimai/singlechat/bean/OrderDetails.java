package com.melnotia.maimai.singlechat.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One single chat order: who calls whom, at what price per minute, its state
 * (ChatStateNotify.STATE_*) and, once closed, why and how long it lasted.
 */
public class OrderDetails implements Serializable {

    @Expose
    public long orderId;

    @Expose
    public ChatUserInfo visit;

    @Expose
    public ChatUserInfo host;

    @Expose
    public long price;

    @Expose
    public int status;

    @Expose
    public int closeReason;

    @Expose
    public long durationSeconds;

    /**
     * Text the server wants shown when the chat ends; empty when the app builds its own.
     */
    @Expose
    public Dialog dialog;

    public static class Dialog implements Serializable {
        @Expose
        public String body;
    }
}
