package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1103: a user moved seats (-1 no seat).
 */
public class RoomSeatUserNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public RoomUserInfo tInfo;
    public int iOldSeatId;
    public int iNewSeatId;
}
