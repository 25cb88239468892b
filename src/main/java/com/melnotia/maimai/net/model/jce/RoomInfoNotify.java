package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1105: the room's info changed.
 */
public class RoomInfoNotify implements Serializable {
    public RoomInfo tRoomInfo;
}
