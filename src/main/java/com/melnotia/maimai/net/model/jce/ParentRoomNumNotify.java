package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1112: the user counts of a parent room.
 */
public class ParentRoomNumNotify implements Serializable {
    public long roomId;
    public int iUsrNum;
    public int totalNum;
}
