/*
 * Callback for a room's loading lifecycle. It delivers room info, config, rank and history as each
 * arrives, signals when the room is ready or closed, and reports failures with a numeric code and
 * message.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.RoomRankThree;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.room.RoomConfig;

import java.util.List;

public interface RoomCallback {

    void onError(int  code, String msg);

    void onRoomRank(RoomRankThree rank);

    void onRoomInfo(RoomInfo info);

    void onRoomConfig(RoomConfig config);

    void onHistoryMessages(List<RoomHistoryMsgItem> items);

    void onRoomReady();

    void onRoomClosed();
}
