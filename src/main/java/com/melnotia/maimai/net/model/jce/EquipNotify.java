/*
 * Reports equipment sent from one sender to a list of receivers, with the item id, count, amount
 * and type.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class EquipNotify implements Serializable {
    public RoomUserInfo tSender;
    public List<RoomUserInfo> tAccepter;
    public int iEquipId;
    public int iEquipNum;
    public int iAmount;
    public int iEquipType;

    /**
     * Keeps the given receiver list itself rather than a copy, so later changes by the caller show
     * up here.
     */
    public EquipNotify(RoomUserInfo tSender, List<RoomUserInfo> tAccepter, int iEquipId, int iEquipNum, int iAmount, int iEquipType) {
        this.tSender = tSender;
        this.tAccepter = tAccepter;
        this.iEquipId = iEquipId;
        this.iEquipNum = iEquipNum;
        this.iAmount = iAmount;
        this.iEquipType = iEquipType;
    }
}
