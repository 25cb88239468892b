package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 2000: a room chat message; eType tells text, gift, and the system kinds.
 */
public class MessageNotice implements Serializable {
    public int eType;
    public long lRoomId;
    public String sContent;
    public SenderInfo tUserInfo;
    public SendGiftInfo tGiftInfo;
    public int iRichLevel;
    public int iCharmLevel;
}
