/*
 * Response to a multi-target equipment send. It holds the result code and message, receiver ids
 * and profiles, the sender profile, and the item type, id, count and amount.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class SendMultiEquipRsp implements Serializable {
    public int eCode;
    public String sMsg;
    public List<Long> vUids;
    public List<RoomUserInfo> tAccepters;
    public RoomUserInfo tSender;
    public int iEquipType;
    public int iEquipId;
    public int iEquipNum;
    public int iAmount;

    /**
     * Prints both lists through their own toString, so each receiver's RoomUserInfo text appears
     * in full.
     */
    @Override
    public String toString() {
        return "SendMultiEquipRsp{" +
                "eCode=" + eCode +
                ", sMsg='" + sMsg + '\'' +
                ", vUids=" + vUids +
                ", tAccepters=" + tAccepters +
                ", tSender=" + tSender +
                ", iEquipType=" + iEquipType +
                ", iEquipId=" + iEquipId +
                ", iEquipNum=" + iEquipNum +
                ", iAmount=" + iAmount +
                '}';
    }
}
