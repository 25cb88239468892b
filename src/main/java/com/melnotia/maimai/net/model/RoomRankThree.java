package com.melnotia.maimai.net.model;

/**
 * Reply of /wallet/room/rank/simple.
 */
public class RoomRankThree {

}
