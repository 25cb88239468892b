package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 100002: a user followed the owner of a room.
 */
public class FocusRoomOwnerNotify implements Serializable {
    public long roomId;
    public UserInfo userInfo;
}
