package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * The account logged in elsewhere (FORCE_LOGOUT).
 */
public class OtherLoginNotify implements Serializable {
    public long iTime;
    public String sGuid;
}
