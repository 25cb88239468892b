package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1110: the room type changed.
 */
public class ChangeRoomTypeNotify implements Serializable {
    public int eType;
}
