package com.melnotia.maimai.module.chatroom.pojo;

/**
 * Told the room a view acts for (the whole-server gift banner, whose tap goes to that room).
 */
public interface RoomIdListener {

    void onRoomId(long roomId);
}
