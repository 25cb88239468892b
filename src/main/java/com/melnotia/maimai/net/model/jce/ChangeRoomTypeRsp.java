package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room type change (and of a report). No caller reads a field of it.
 */
public class ChangeRoomTypeRsp implements Serializable {

}
