/*
 * Positive-button handler for the prompt shown to members below baron level: opens the aristocracy
 * page in an in-app web view, with the aristocracy string as its title, on the host fragment's
 * activity.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.utils.AristocracyUtils;

class AristocracyClickListener implements View.OnClickListener {


    final ChatRoomItemClickListener listener;

    AristocracyClickListener(ChatRoomItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ActivityLauncher.openWebView(listener.chatRoom.getActivity(), listener.chatRoom.getString(R.string.aristocracy),
                AristocracyUtils.getAristocracyUrl(2), null);
    }
}
