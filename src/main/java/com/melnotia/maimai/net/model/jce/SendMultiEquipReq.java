/*
 * Request from one user to send equipment to several target ids in a room, with the equipment
 * type, id and count.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SendMultiEquipReq implements Serializable {
    public UserId tId;
    public List<Long> vTids;
    public int iEquipType;
    public int iEquipId;
    public int iEquipNum;
    public long lRoomId;

    /**
     * Stores the target id list itself, so changes the caller makes afterwards show up in this
     * request.
     */
    public SendMultiEquipReq(UserId tId, List<Long> vTids, int iEquipType, int iEquipId, int iEquipNum, long lRoomId) {
        this.tId = tId;
        this.vTids = vTids;
        this.iEquipType = iEquipType;
        this.iEquipId = iEquipId;
        this.iEquipNum = iEquipNum;
        this.lRoomId = lRoomId;
    }
}
