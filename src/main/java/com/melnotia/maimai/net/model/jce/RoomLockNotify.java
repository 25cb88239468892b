package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1109: the room was locked or unlocked.
 */
public class RoomLockNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public boolean isLocked;
}
