/*
 * Pairs a room user's profile with a permission code and a seat id.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUsrListElem implements Serializable {
    public RoomUserInfo tInfo;
    public int ePMSN;
    public int iSeatId;
}
