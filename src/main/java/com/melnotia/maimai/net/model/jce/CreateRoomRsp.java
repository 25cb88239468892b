package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a sub-room creation; iCode is the HTTP code copied in.
 */
public class CreateRoomRsp implements Serializable {
    public int iCode;
    public String sMsg;
    public long lRoomId;
}
