package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /room/state. No caller reads a field of it.
 */
public class GetRoomLockRsp implements Serializable {

}
