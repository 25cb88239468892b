package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of /room/push/follow.
 */
public class PushFollowRsp implements Serializable {

}
