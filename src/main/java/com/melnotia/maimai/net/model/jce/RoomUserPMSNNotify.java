package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1100: a user's room permission changed.
 */
public class RoomUserPMSNNotify implements Serializable {
    public RoomUserInfo tInfo;
    public int ePMSN;
}
