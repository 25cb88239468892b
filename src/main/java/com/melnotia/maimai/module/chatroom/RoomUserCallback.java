/*
 * Callback for user and seat activity inside a room. It covers seat changes and kicks, equipment
 * sends, subscription results and user list updates, plus signals to refresh seats, counts or the
 * whole view and to report an empty or dismissed room.
 */
package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendMultiEquipRsp;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.TUnsubRsp;

import java.util.List;

public interface RoomUserCallback {
    void onSeatChanged(int Code);

    void onUserKicked(long roomId);

    void onEquipSent(SendMultiEquipRsp result);

    void onSubscribed(TSubRsp result);

    void onUnsubscribed(TUnsubRsp result);

    void onRefresh();

    void onUsersUpdated(List<RoomUserInfo> result);

    void onEquipSendResult(SendMultiEquipRsp result);

    void onRefreshAllSeat();

    void onEmpty();

    void onRefreshNumber();

    void onDismissed();
}
