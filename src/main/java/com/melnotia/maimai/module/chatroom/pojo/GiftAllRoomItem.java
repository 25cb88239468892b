package com.melnotia.maimai.module.chatroom.pojo;

import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;

/**
 * One whole-server gift waiting in the room's gift animation queue.
 */
public class GiftAllRoomItem {
    private final WholeServerGiftNotify notify;

    public GiftAllRoomItem(WholeServerGiftNotify notify) {
        this.notify = notify;
    }

    public WholeServerGiftNotify getNotify() {
        return notify;
    }
}
