package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * Notify 1107: users left the room; the new counts.
 */
public class ExitRoomUsrNotify implements Serializable {
    public List<RoomUserInfo> vInfos;
    public int iUsrNum;
    public int totalNum;
}
