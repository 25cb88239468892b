/*
 * Describes one gift sent in a room: each side's uid, nickname, rich level and aristocracy level
 * and icon, plus the gift count, name, URL, type, chat bubble and parent gift id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SendGiftInfo implements Serializable {
    public long lSendUid;
    public String sSendNickName;
    public int iSendRichLevel;
    public long lRcvUid;
    public String sRcvNickName;
    public int iRcvAristocracyLevel;
    public String iRcvAristocracyIcon;
    public int iSendAristocracyLevel;
    public String iSendAristocracyIcon;
    public int iRcvRichLevel;
    public int iGiftNum;
    public String sGiftName;
    public String sGiftUrl;
    public int giftType;
    public long chatBubbleId;
    public int parentGiftId;// 父礼物ID，0表示没有父节点
}
