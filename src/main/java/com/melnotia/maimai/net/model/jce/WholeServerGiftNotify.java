package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 5002: a gift sent to the whole server.
 */
public class WholeServerGiftNotify implements Serializable {
    public int iGiftId;
}
