package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.Map;

/**
 * Notify 1111: all seats of the room.
 */
public class RoomSeatAllNotify implements Serializable {
    public Map<Integer, RoomSeatInfo> mSeatInfo;
}
