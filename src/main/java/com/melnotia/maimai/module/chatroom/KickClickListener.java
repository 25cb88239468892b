/*
 * Starts a kick when a row's kick button is tapped. It first records the row as kickCallback's
 * pending item, then calls roomMemberKick with the fragment's roomId and the user's uid, and
 * KickRequestCallback handles the reply.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.RoomUsrListElem;
import com.melnotia.maimai.utils.UserInfoHolder;

class KickClickListener implements View.OnClickListener {
    final ChatRoomLeftDrawerFragment fragment ;
    final RoomUsrListElem item;
    KickClickListener(ChatRoomLeftDrawerFragment fragment, RoomUsrListElem item) {
        this.fragment = fragment;
        this.item = item;

    }

    @Override
    public void onClick(View v) {
        fragment.kickCallback.setPendingElem(item);
        MaiMaiAgent.roomMemberKick(UserInfoHolder.getUserId().lUid, fragment.roomId, item.tInfo.lUid)
                .subscribe(new KickRequestCallback(this));
    }

}
