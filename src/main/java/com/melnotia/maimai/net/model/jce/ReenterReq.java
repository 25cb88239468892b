/*
 * Serializable room re-entry request naming the user and the room, built empty or with both
 * values.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room re-entry.
 */
public class ReenterReq implements Serializable {
    public UserId tId;
    public long lRoomId;

    public ReenterReq() {
    }

    public ReenterReq(UserId tId, long lRoomId) {
        this.tId = tId;
        this.lRoomId = lRoomId;
    }
}
