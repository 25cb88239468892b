package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A room of the search result: owner uid (the room id), number, name, cover and user count.
 */
public class SearchRoomInfo implements Serializable {
    public long lUid;
    public long lNo;
    public String sName;
    public String sCoverUrl;
    public int iUsrNum;
}
