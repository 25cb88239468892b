package com.melnotia.maimai.net.model;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/**
 * A user on a seat and the seat index.
 */
public class RoomSeatUserInfo {
    private RoomUserInfo info;
    private int userPos;

    public RoomSeatUserInfo(RoomUserInfo info, int userPos) {
        this.info = info;
        this.userPos = userPos;
    }

    public RoomUserInfo getInfo() {
        return info;
    }

    public int getUserPos() {
        return userPos;
    }
}
