/*
 * Request from one user to send a gift, in a given count, to several target ids in a room, with a
 * batch number.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SendMultiGiftReq implements Serializable {
    public UserId tId;
    public List<Long> vTids;
    public int iGiftId;
    public int iGiftNum;
    public long lRoomId;
    public int iBatch;

    /**
     * Keeps the caller's target list rather than a copy.
     */
    public SendMultiGiftReq(UserId tId, List<Long> vTids, int iGiftId, int iGiftNum, long lRoomId, int iBatch) {
        this.tId = tId;
        this.vTids = vTids;
        this.iGiftId = iGiftId;
        this.iGiftNum = iGiftNum;
        this.lRoomId = lRoomId;
        this.iBatch = iBatch;
    }
}
