package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room type change.
 */
public class ChangeRoomTypeReq implements Serializable {
    public UserId tId;
    public long lRoomId;
    public int eType;

    public ChangeRoomTypeReq() {
    }

    /**
     * Takes the room id last, though the fields list it before eType, so callers pass user, type,
     * then room.
     */
    public ChangeRoomTypeReq(UserId tId, int eType, long lRoomId) {
        this.tId = tId;
        this.eType = eType;
        this.lRoomId = lRoomId;
    }
}
