package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room lock change; eCode is the HTTP code copied in.
 */
public class SwitchRoomLockRsp implements Serializable {
    public int eCode;
}
