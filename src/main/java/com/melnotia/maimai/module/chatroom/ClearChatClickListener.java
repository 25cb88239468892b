/*
 * Confirm button of the clear-chat dialog. Sends the clear request for the room id held by
 * RoomManagerUtils, not the fragment's roomId, and registers its ClearChatCallback with the
 * fragment.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

class ClearChatClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;

    ClearChatClickListener(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.chatRoom.addObserver(MaiMaiAgent.clearChatRoom(RoomManagerUtils.getRoomId()).subscribeWith(new ClearChatCallback(this)));
    }
}
