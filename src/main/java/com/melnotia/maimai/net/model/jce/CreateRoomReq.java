/*
 * Holds the requesting user and the new sub-room's name and type; it is built either empty or with
 * all three in field order.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A sub-room creation.
 */
public class CreateRoomReq implements Serializable {
    public UserId tId;
    public String sName;
    public int eType;

    public CreateRoomReq() {
    }

    public CreateRoomReq(UserId tId, String sName, int eType) {
        this.tId = tId;
        this.sName = sName;
        this.eType = eType;
    }
}
