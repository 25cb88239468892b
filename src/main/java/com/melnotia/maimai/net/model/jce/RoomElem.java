package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A sub-room of the room list.
 */
public class RoomElem implements Serializable {
    public long lRoomId;
    public String sName;
    public int iUsrNum;
    public boolean bLocked;
}
