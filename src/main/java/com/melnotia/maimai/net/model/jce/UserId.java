package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A user id as the jce requests carry it.
 */
public class UserId implements Serializable {
    public long lUid;
}
