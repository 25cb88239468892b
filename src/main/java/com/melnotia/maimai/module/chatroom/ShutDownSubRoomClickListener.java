/*
 * Confirm button of the close-sub-room dialog. Sends a sub-state update with state 2 for the user
 * from UserInfoHelper.getUid2() and registers it with the fragment. The switch is kept so
 * SubRoomStateCallback can pass it to handleSubRoomResult, which checks it again on failure.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.mylhyl.circledialog.view.SwitchButton;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.net.http.MaiMaiAgent;

class ShutDownSubRoomClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;
    final SwitchButton button;

    ShutDownSubRoomClickListener(ChatRoomItemClickListener listener, SwitchButton button) {
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // close sub room
        listener.chatRoom.addObserver(
                MaiMaiAgent.roomSubStateUpdate(UserInfoHelper.getUid2(), 2).subscribeWith(new SubRoomStateCallback(this))
        );
    }
}
