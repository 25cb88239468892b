package com.melnotia.maimai.module.chatroom.roomusermanager.helper;

import com.melnotia.maimai.net.model.jce.RoomInfo;

/**
 * The room the role manager works on, as UserManagerModule last loaded it; its role maps change
 * with every accepted role request.
 */
public class RoomInfoHelper {
    private static RoomInfo roomInfo;

    public static synchronized void setRoomInfo(RoomInfo info) {
        roomInfo = info;
    }

    public static synchronized RoomInfo getRoomInfo() {
        return roomInfo;
    }
}
