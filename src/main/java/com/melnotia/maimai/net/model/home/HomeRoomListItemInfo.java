/*
 * Holds one home grid room: its id, name, cover and online count, all read-only. It is
 * Serializable, as it must be for HomeRoomListEntry, which holds a list of these, to serialize.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * A room of the home grid.
 */
public class HomeRoomListItemInfo implements Serializable {
    private long roomId;
    private String roomName;
    private String roomCover;
    private long onlineNum;

    public long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomCover() {
        return roomCover;
    }

    public long getOnlineNum() {
        return onlineNum;
    }
}
