package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /room/push/follow. No caller reads a field of it.
 */
public class PushFollowRsp implements Serializable {

}
