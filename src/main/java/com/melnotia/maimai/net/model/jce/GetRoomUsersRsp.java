/*
 * Response with a result code and the list of room user entries.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

public class GetRoomUsersRsp implements Serializable {
    public int eCode;
    public List<RoomUsrListElem> vRoomUsers;
}
