package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room info edit; eCode is the HTTP code copied in.
 */
public class EditRoomDescRsp implements Serializable {
    public int eCode;
}
