package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a seat change.
 */
public class OnRoomSeatRsp implements Serializable {

}
