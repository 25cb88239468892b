package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /user/friends/audience.
 */
public class GetInRoomRelaListRsp implements Serializable {

}
