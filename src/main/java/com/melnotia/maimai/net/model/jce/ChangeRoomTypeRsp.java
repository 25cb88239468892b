package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a room type change (and of a report).
 */
public class ChangeRoomTypeRsp implements Serializable {

}
