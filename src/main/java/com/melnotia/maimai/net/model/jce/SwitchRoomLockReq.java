/*
 * Serializable lock-change request for a room, built empty or from user id, numeric password and
 * room id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room lock change; password 0 unlocks.
 */
public class SwitchRoomLockReq implements Serializable {
    public UserId tId;
    /**
     * Held as an int, so the password is a number rather than text.
     */
    public int iPassWord;
    public long roomId;

    public SwitchRoomLockReq() {
    }

    public SwitchRoomLockReq(UserId tId, int iPassWord, long roomId) {
        this.tId = tId;
        this.iPassWord = iPassWord;
        this.roomId = roomId;
    }
}
