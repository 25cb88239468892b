package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a sub-room switch; iCode is the HTTP code copied in.
 */
public class SwitchSubRoomRsp implements Serializable {
    public int iCode;
}
