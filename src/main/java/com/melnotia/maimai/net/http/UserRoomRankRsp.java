package com.melnotia.maimai.net.http;

import java.util.List;

/**
 * Reply of /wallet/room/rank/detail: the room's contribution rank, highest first
 * (ChatRoomRankActivity).
 */
public class UserRoomRankRsp {
    public List<Item> list;

    /** One ranked user and the value they gave in the room. */
    public static class Item {
        public long uid;
        public String nickName;
        public String avatar;
        public long value;
    }
}
