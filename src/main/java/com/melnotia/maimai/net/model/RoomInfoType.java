package com.melnotia.maimai.net.model;

/**
 * Reply of /config/rtype/all (deprecated). No caller reads a field of it.
 */
public class RoomInfoType {

}
