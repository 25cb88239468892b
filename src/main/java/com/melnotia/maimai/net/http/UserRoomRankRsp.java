package com.melnotia.maimai.net.http;

/**
 * Reply of /wallet/room/rank/detail. No caller reads a field of it.
 */
public class UserRoomRankRsp {

}
