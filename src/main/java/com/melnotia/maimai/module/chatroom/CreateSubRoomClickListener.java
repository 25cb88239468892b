/*
 * Create button of the prompt shown when the current room has no sub rooms. Opens the room info
 * dialog with a clone of the current room, on the host fragment's activity.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.melnotia.maimai.module.chatroom.dialog.UpdateRoomInfoDialog;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

class CreateSubRoomClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;

    CreateSubRoomClickListener(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        UpdateRoomInfoDialog.newInstance(RoomManagerUtils.getCurrentRoom().clone())
                .show(listener.chatRoom.getActivity());
    }
}
