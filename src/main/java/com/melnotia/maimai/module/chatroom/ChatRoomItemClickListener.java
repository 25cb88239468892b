/*
 * Dispatches taps on the chat room's settings menu, by item id, to fragment actions, network
 * requests or confirmation dialogs. The sub-room switch row (id 9) starts an asynchronous flow.
 * Turning it on sends an open request at once. Turning it off first asks for confirmation. Either
 * result comes back through handleSubRoomResult, which records the new sub-room state or flips the
 * switch back. The small listener and callback classes in this package keep a reference to this
 * object so they can reach chatRoom and these methods.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.params.ItemParams;
import com.mylhyl.circledialog.view.SwitchButton;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockReq;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.utils.AristocracyUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

class ChatRoomItemClickListener implements com.mylhyl.circledialog.view.listener.OnRvItemClickListener {


    /**
     * Host fragment. It supplies the activity for dialogs, the room id, the addObserver registry
     * for requests, and the menu dialog that is dismissed after a tap.
     */
    final ChatRoomFragment chatRoom;

    ChatRoomItemClickListener(ChatRoomFragment chatRoom) {
        this.chatRoom = chatRoom;
    }

    @Override
    public void onItemClick(View v, ItemParams params, int position) {
        final int id = params.getId();
        switch (id) {
            case 1:
                chatRoom.showEditRoomInfoDialog(false);
                break;
            case 2:
                // Id 2 sends the lock switch request directly, with no confirmation dialog.
                EnterRoomHelper.switchRoomLock(new SwitchRoomLockReq(UserInfoHolder.getUserId(), 0, chatRoom.roomId));
                break;
            case 3:
                // Id 3 is limited to baron level or above. Other members get a prompt whose go
                // button opens the aristocracy page. The return skips the menu dismiss below, so
                // the menu stays open underneath.
                if (!AristocracyUtils.isAtLeastBaron(AppState.userInfo.get().aristocracyLevel)) {
                    DialogBuilder.create(chatRoom.getActivity())
                            .setMessage((CharSequence) ResourceUtils.getString(R.string.baron_can_lock_room))//
                            .configDialog(DialogBuilder.DEFAULT_STYLE)//
                            .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)//
                            .setPositiveButton(ResourceUtils.getString(R.string.go), new AristocracyClickListener(this))//
                            .show();
                    return;
                }
                chatRoom.showDialogHidingBarrage();
                break;
            case 5:
                chatRoom.leaveRoom();
                break;
            case 6:
                chatRoom.reportOwner();
                break;
            case 8:
                // Like every request here, the subscription is registered with the fragment
                // through addObserver.
                chatRoom.addObserver(MaiMaiAgent.clearLikeValue(chatRoom.roomId).subscribeWith(new ClearLikeCallback(this)));
                break;
            case 9:
                // The switch is looked up inside the tapped row, and its checked state is read as
                // the state the user wants.
                final SwitchButton switchButton = (SwitchButton) v.findViewById(R.id.sb_item_list_switch);
                if (switchButton.isChecked()) {//switch open, then open sub room.
                    if (RoomManagerUtils.isCurrentRoomOpen()) return;//sub room is opened, done.
                    //open sub room
                    chatRoom.addObserver(MaiMaiAgent.roomSubStateUpdate(UserInfoHelper.getUid2(), 1).subscribeWith(new SwitchSubRoomCallback(this, switchButton)));
                } else {//switch close, then close sub room.
                    if (!RoomManagerUtils.isCurrentRoomOpen()) return;//sub room is not opened, done.
                    // Closing needs confirmation. The request is sent only from the dialog's
                    // positive button; cancel turns the switch back on.
                    confirmShutDownSubRoom(switchButton);
                }
                break;
            case 10:
                DialogBuilder.create(chatRoom.getActivity())
                        .setMessage((CharSequence) ResourceUtils.getString(R.string.if_need_clear_chat))//
                        .configDialog(DialogBuilder.DEFAULT_STYLE)//
                        .setPositiveButton(ResourceUtils.getString(R.string.ok), new ClearChatClickListener(this))//
                        .setNegativeButton(ResourceUtils.getString(R.string.cancel), (View.OnClickListener) null)//
                        .show();
                break;
        }
        // Rows without a switch close the menu after the tap. Switch rows leave it open.
        if (!params.isShowSwitch()) {
            chatRoom.dialogBuilder.dismiss();
        }
    }

    /**
     * 子房间开启或关闭的http请求结果的处理。
     */
    void handleSubRoomResult(SwitchButton switchButton, ChatRoomEvents.SubRoomResult subRoomResult) {
        // Success needs both a response body and an OK code. The callbacks copy the HTTP code into
        // rsp.iCode, and on failure they pass a null rsp.
        if ((null != subRoomResult.rsp && HttpResponse.isOk(subRoomResult.rsp.iCode))) {
            Logger.tag("ChatRoomFastActivity").d("switchSubRoom: " + subRoomResult.rsp);
            if (!switchButton.isChecked()) {//shut down.
                ToastUtils.showToast(R.string.shut_down_sub_room);
                // The stored values 2 and 1 match the state sent in the close and open requests.
                RoomManagerUtils.setSubState(2);
            } else {
                RoomManagerUtils.setSubState(1);
                onSubRoomEnabled();
            }
            return;
        }
        //network error etc.
        if (!switchButton.isChecked()) {//up, try to shut down.
            ToastUtils.showToast(R.string.shut_down_sub_room_fail);
        } else {
            ToastUtils.showToast(R.string.open_sub_room_fail);
        }
        // Undoes the user's toggle so the switch again shows the state it had before the tap. For
        // example, turning it off and then failing shows the close-failure toast and checks the
        // switch again.
        switchButton.setChecked(!switchButton.isChecked());
    }

    /**
     * Asks before closing the sub room. The positive button sends the close request through
     * ShutDownSubRoomClickListener; the negative one checks the switch again through
     * RevertSwitchClickListener.
     */
    void confirmShutDownSubRoom(SwitchButton switchButton) {
        DialogBuilder.create(chatRoom.getActivity())
                .setMessage((CharSequence) chatRoom.getString(R.string.sure_shut_sub_room))//
                .configDialog(DialogBuilder.DEFAULT_STYLE)//
                .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)//
                .setPositiveButton(chatRoom.getString(R.string.shut_down_sub_room),
                        new ShutDownSubRoomClickListener(this, switchButton))//
                .setNegativeButton(BaseApplication.getAppString(R.string.cancel), new RevertSwitchClickListener(this, switchButton))//
                .show();
    }


    /**
     * Runs after a successful open. If the current room has a subCnt of 0, it offers to create a
     * sub room through the room info dialog; otherwise it shows a success toast.
     */
    void onSubRoomEnabled() {
        // shown when no sub room has been created yet.
        if (RoomManagerUtils.getCurrentRoom().subCnt == 0) {
            DialogBuilder.create(chatRoom.getActivity())
                    .setMessage((CharSequence) chatRoom.getString(R.string.no_sub_room_create_now))
                    .configDialog(DialogBuilder.DEFAULT_STYLE)//
                    .configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)//
                    .setPositiveButton(chatRoom.getString(R.string.create), new CreateSubRoomClickListener(this))
                    .setNegativeButton(chatRoom.getString(R.string.cancel), new DismissClickListener(this))
                    .show();
        } else {
            ToastUtils.showToast(R.string.succeed);
        }
    }
}
