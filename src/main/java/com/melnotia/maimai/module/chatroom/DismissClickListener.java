/*
 * Cancel button of the no-sub-room prompt. Its onClick does nothing, so the switch and the stored
 * state stay unchanged.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

class DismissClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;

    DismissClickListener(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }
}
