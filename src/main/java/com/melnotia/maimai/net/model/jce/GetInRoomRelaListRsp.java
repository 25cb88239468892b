package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /user/friends/audience. No caller reads a field of it.
 */
public class GetInRoomRelaListRsp implements Serializable {

}
