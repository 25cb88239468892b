package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * Notify 5002: a gift sent to the whole server, from the room it was sent in.
 */
public class WholeServerGiftNotify implements Serializable {
    public long lRoomId;
    public RoomUserInfo tSender;
    public List<RoomUserInfo> tAccepter;
    public int iGiftId;
}
