package com.melnotia.maimai.module.chatroom;

import android.view.View;

/**
 * Positive button of the dialog shown when subCnt is 0 after sub rooms open.
 */
class CreateSubRoomClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;

    CreateSubRoomClickListener(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
