/*
 * Holds one page of the home grid: its rooms plus two counts, bigCoverNum and roomNum, kept beside
 * the list; nothing here ties them to the list's size.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the home grid (/home/list/tap/area/rooms).
 */
public class HomeRoomListEntry implements Serializable {
    private List<HomeRoomListItemInfo> roomList;
    private int bigCoverNum;
    private int roomNum;

    public List<HomeRoomListItemInfo> getRoomList() {
        return roomList;
    }

    public int getBigCoverNum() {
        return bigCoverNum;
    }

    public int getRoomNum() {
        return roomNum;
    }
}
