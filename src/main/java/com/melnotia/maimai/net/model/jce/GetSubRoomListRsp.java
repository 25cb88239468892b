package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * The sub-rooms of a room; iCode is the HTTP code copied in.
 */
public class GetSubRoomListRsp implements Serializable {
    public int iCode;
    public List<RoomElem> vRoomList;
}
