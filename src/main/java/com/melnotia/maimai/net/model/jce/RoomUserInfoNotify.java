package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1104: a user's room info changed.
 */
public class RoomUserInfoNotify implements Serializable {
    public RoomUserInfo tInfo;
}
