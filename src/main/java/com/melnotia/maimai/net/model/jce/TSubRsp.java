package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * SUBSCRIBE_ACK: code 0 subscribed, 5 wrong room password.
 */
public class TSubRsp implements Serializable {
    public int code;
}
