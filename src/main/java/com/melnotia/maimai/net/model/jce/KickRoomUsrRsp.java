package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a kick. No caller reads a field of it.
 */
public class KickRoomUsrRsp implements Serializable {

}
