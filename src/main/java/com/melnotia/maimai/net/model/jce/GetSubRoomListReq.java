/*
 * Serializable request for one page of a room's sub-rooms, built empty or from all four values.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A sub-room list request.
 */
public class GetSubRoomListReq implements Serializable {
    public long lUid;
    public long lroomId;
    public int iPos;
    public int iLen;

    public GetSubRoomListReq() {
    }

    /**
     * Values are stored as given; no range is checked on iPos or iLen.
     */
    public GetSubRoomListReq(long lUid, long lroomId, int iPos, int iLen) {
        this.lUid = lUid;
        this.lroomId = lroomId;
        this.iPos = iPos;
        this.iLen = iLen;
    }
}
