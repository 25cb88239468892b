/*
 * Holds who throws, in which room, the game type code and the emoji id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room game emoji request.
 */
public class GetGameSingleRandReq implements Serializable {
    public long lUid;
    public long lRoomId;
    public int eType;
    public int iEmojiId;

    public GetGameSingleRandReq() {
    }

    /**
     * eType is an int code of the kind EGameType.value() returns; the arguments follow the field
     * order.
     */
    public GetGameSingleRandReq(long lUid, long lRoomId, int eType, int iEmojiId) {
        this.lUid = lUid;
        this.lRoomId = lRoomId;
        this.eType = eType;
        this.iEmojiId = iEmojiId;
    }
}
