package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * No caller reads a field of it.
 */
public class SetRoomSeatMusicRsp implements Serializable {

}
