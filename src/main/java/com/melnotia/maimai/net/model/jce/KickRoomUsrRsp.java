package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a kick.
 */
public class KickRoomUsrRsp implements Serializable {

}
