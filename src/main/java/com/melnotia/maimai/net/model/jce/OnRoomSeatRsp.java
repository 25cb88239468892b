package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a seat change. No caller reads a field of it.
 */
public class OnRoomSeatRsp implements Serializable {

}
