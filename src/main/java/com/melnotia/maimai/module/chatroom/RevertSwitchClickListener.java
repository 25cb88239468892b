/*
 * Cancel button of the close-sub-room confirmation. The user turned the switch off to reach that
 * dialog, so cancelling turns it back on to match the sub room that is still open.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.mylhyl.circledialog.view.SwitchButton;

class RevertSwitchClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;
    final SwitchButton button;

    RevertSwitchClickListener(ChatRoomItemClickListener listener, SwitchButton button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.setChecked(true);
    }
}
