package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /room/state.
 */
public class GetRoomLockRsp implements Serializable {

}
