/*
 * Reports a user entering a room, with the user's room profile, mic and permission codes, gender
 * and user counts.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class EnterRoomUsrNotify implements Serializable {
    public RoomUserInfo tInfo;
    public int eMic;
    public int ePMSN;
    public RoomUserInfo cache_tInfo;

    public static final int GENDER_NONE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    /**
     * Holds one of the three gender codes above and starts as GENDER_NONE.
     */
    public int gender = GENDER_NONE;
    public int totalNum;
    public int iUsrNum;
}
