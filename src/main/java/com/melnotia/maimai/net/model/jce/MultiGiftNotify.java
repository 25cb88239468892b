/*
 * Reports a gift sent by one user to one or more receivers, including any lucky-gift wins.
 * getAccepterByUid finds a receiver's entry by uid.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiGiftNotify implements Serializable {
    public int giftType;
    public RoomUserInfo tSender;
    public List<RoomUserInfo> tAccepter;
    public int iGiftId;
    public int iGiftNum;
    public int iAmount;
    public List<UserLuckyGift> luckyGifts;

    public MultiGiftNotify() {

    }

    /**
     * Wraps the single receiver in a one-element list. giftType and luckyGifts stay at 0 and null.
     */
    public MultiGiftNotify(RoomUserInfo tSender, RoomUserInfo accepter, int iGiftId, int iGiftNum, int iAmount) {
        this.tSender = tSender;
        List<RoomUserInfo> accepters = new ArrayList<>(1);
        accepters.add(accepter);
        tAccepter = accepters;
        this.iGiftId = iGiftId;
        this.iGiftNum = iGiftNum;
        this.iAmount = iAmount;
    }


    /**
     * Returns the first receiver whose lUid matches. A null list or no match gives null, and a
     * null entry in the list would throw NullPointerException.
     */
    public RoomUserInfo getAccepterByUid(long uid) {
        if (tAccepter != null) {
            for (RoomUserInfo accepter : tAccepter) {
                if (accepter.lUid == uid) {
                    return accepter;
                }
            }

        }
        return null;
    }

    /**
     * 幸运礼物单次中奖信息
     */
    public static class UserLuckyGift implements Serializable {
        public long uid;
        public int giftId;
        public int giftNum;
    }

}
