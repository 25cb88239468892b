/*
 * Serializable seat-change notice pairing the operator with the seat's state.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 1102: a seat changed.
 */
public class RoomSeatNotify implements Serializable {
    public RoomUserInfo tOPerator;
    public RoomSeatInfo tSeatInfo;
}
