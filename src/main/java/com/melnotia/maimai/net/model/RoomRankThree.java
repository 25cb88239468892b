package com.melnotia.maimai.net.model;

/**
 * Reply of /wallet/room/rank/simple. No caller reads a field of it.
 */
public class RoomRankThree {

}
