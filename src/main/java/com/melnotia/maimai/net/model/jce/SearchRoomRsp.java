package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;

/**
 * A page of room search results and the match count.
 */
public class SearchRoomRsp implements Serializable {
    public List<SearchRoomInfo> vRooms;
    public int iMatchNum;
}
