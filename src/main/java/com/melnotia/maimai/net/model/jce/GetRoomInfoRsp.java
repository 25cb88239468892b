/*
 * Serializable reply describing a room for the current user: the room itself, a permission code,
 * and lock and follow flags, built empty or from all five values.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room's info, and whether it is locked for this user.
 */
public class GetRoomInfoRsp implements Serializable {
    public int eCode;
    public RoomInfo tRoomInfo;
    public int ePMSN;
    public boolean bLocked;
    public boolean bFollowed;

    public GetRoomInfoRsp() {
    }

    public GetRoomInfoRsp(int eCode, RoomInfo tRoomInfo, int ePMSN, boolean bLocked, boolean bFollowed) {
        this.eCode = eCode;
        this.tRoomInfo = tRoomInfo;
        this.ePMSN = ePMSN;
        this.bLocked = bLocked;
        this.bFollowed = bFollowed;
    }
}
