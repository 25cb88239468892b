package com.melnotia.maimai.module.chatroom.table;

/**
 * One row of chat_meet_table: when the account (userId) last met room roomId.
 */
public class ChatMeetInfo {
    private long roomId;
    private String saveTime;
    private long useId;

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public void setUseId(long useId) {
        this.useId = useId;
    }
}
