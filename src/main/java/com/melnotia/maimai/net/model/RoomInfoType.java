package com.melnotia.maimai.net.model;

/**
 * Reply of /config/rtype/all (deprecated).
 */
public class RoomInfoType {

}
