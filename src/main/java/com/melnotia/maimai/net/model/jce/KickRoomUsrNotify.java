/*
 * Serializable kick notice carrying the kicked user, a reason code and the operator, built empty
 * or from all three values.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1108: a user was kicked out of the room.
 */
public class KickRoomUsrNotify implements Serializable {
    public RoomUserInfo tInfo;
    public int iReason;
    public RoomUserInfo tOPerator;

    public KickRoomUsrNotify() {
    }

    /**
     * Stores the references as passed; null user infos are accepted.
     */
    public KickRoomUsrNotify(RoomUserInfo tInfo, int iReason, RoomUserInfo tOPerator) {
        this.tInfo = tInfo;
        this.iReason = iReason;
        this.tOPerator = tOPerator;
    }
}
