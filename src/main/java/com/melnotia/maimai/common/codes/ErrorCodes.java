package com.melnotia.maimai.common.codes;

/**
 * Shared codes of the room: the local user's voice states (the same numbers as the room states
 * RoomManagerUtils.setRoomState stores: 1 speaking, 2 muted, 0 off the seats), and NO_ROOM for a
 * lookup made without a current room.
 */
public class ErrorCodes {

    public static final int MIC_OFF = 0;
    public static final int MIC_ON = 1;
    public static final int MIC_BANNED = 2;

    public static final int NO_ROOM = -1;
}
