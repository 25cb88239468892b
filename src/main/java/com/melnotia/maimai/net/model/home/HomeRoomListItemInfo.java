package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

/**
 * A room of the home grid.
 */
public class HomeRoomListItemInfo implements Serializable {
    private long roomId;

    public long getRoomId() {
        return roomId;
    }
}
