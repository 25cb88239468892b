/*
 * Wraps one queued event, either a user entering the room or a multi-gift notification, as a
 * GiftEntry whose id and count getters read from that notification. Each constructor sets only one
 * of the two fields, so callers tell the kinds apart by which getter is non-null. The accessors
 * return -1 or null when the notification, its sender or a suitable accepter is missing.
 */
package com.melnotia.maimai.module.gifs.pojo;

import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;

import java.io.Serializable;

/**
 * Queue entry holding either a gift notification or a user who entered the room.
 */
public class GiftInfoEntry extends GiftEntry implements Serializable {
    private RoomUserInfo roomUserInfo;
    private MultiGiftNotify multiGiftNotify;

    public GiftInfoEntry(RoomUserInfo roomUserInfo) {
        this.roomUserInfo = roomUserInfo;
    }

    public GiftInfoEntry(MultiGiftNotify multiGiftNotify) {
        this.multiGiftNotify = multiGiftNotify;
    }

    /**
     * Does nothing, because the user id is always read from the notification's sender.
     */
    @Override
    public void setTheUserId(long theUserId) {

    }

    public MultiGiftNotify getGift() {
        return multiGiftNotify;
    }

    public RoomUserInfo getRoomUserInfo() {
        return roomUserInfo;
    }

    public long getSenderId() {
        if (multiGiftNotify != null && multiGiftNotify.tSender != null) {
            return multiGiftNotify.tSender.lUid;
        }
        return -1;
    }

    public RoomUserInfo getSenderInfo(){
        if (multiGiftNotify != null && multiGiftNotify.tSender != null) {
            return multiGiftNotify.tSender;
        }
        return null;
    }

    /**
     * Returns an id only when there is exactly one accepter; none or several give -1. Entries with
     * several accepters therefore share the same value here.
     */
    public long getAccepterId() {
        if (multiGiftNotify != null && multiGiftNotify.tAccepter != null && multiGiftNotify.tAccepter.size() == 1) {
            return multiGiftNotify.tAccepter.get(0).lUid;
        }
        return -1;
    }

    /**
     * Unlike getAccepterId, any non-empty accepter list yields its first accepter.
     */
    public RoomUserInfo getAccepterInfo(){
        if (multiGiftNotify != null && multiGiftNotify.tAccepter != null && multiGiftNotify.tAccepter.size() > 0) {
            return multiGiftNotify.tAccepter.get(0);
        }
        return null;
    }

    public int getGiftId(){
        if(multiGiftNotify != null){
            return multiGiftNotify.iGiftId;
        }
        return -1;
    }

    @Override
    public int getTheGiftId() {
        return getGiftId();
    }

    /**
     * Entries without a notification fall back to GiftEntry's own value.
     */
    @Override
    public int getTheSendGiftSize() {
        if(multiGiftNotify != null){
            return multiGiftNotify.iGiftNum;
        }
        return super.getTheSendGiftSize();
    }

    @Override
    public long getTheUserId() {
        return getSenderId();
    }

    @Override
    public void setTheGiftId(int theGiftId) {

    }

}
