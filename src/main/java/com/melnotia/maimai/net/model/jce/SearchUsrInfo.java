package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A user of the search result.
 */
public class SearchUsrInfo implements Serializable {
    public long lUid;
    public long lNo;
    public String sNick;
    public String sAvatar;
}
