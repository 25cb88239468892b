package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A seat: index, state, mic (1 closed) and music (0 off) switches.
 */
public class RoomSeatInfo implements Serializable {
    public int iId;
    public int eState;
    public int iState;
    public int eMIC;
    public int eMusic;
}
