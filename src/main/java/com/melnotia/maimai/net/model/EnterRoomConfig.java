package com.melnotia.maimai.net.model;

/**
 * Reply of /room/enter/config.
 */
public class EnterRoomConfig {
    public int effectiveEnter;
}
