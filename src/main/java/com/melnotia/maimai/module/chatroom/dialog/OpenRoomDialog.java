/*
 * Asks for a four-digit room password and, once it passes local checks, passes the room id and the
 * password to RoomEnterManager to subscribe to that room. The caller supplies the room id through
 * setRoomId; if it is never set, 0 is used. createView inflates the layout, and onActivityCreated
 * then wires the buttons and shows the keyboard. The EventBinder methods register the dialog with
 * EventMessages and post messages to it, which is how a floating room is told to exit when a voice
 * channel is active.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.module.chatroom.RoomEnterManager;
import com.melnotia.maimai.ui.widget.PasswordInputView;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;
import com.melnotia.maimai.ui.KeyboardUtils2;

/**
 * 打开房间
 */

public class OpenRoomDialog extends com.mylhyl.circledialog.BaseCircleDialog implements EventBinder {
    /**
     * Bound in onActivityCreated and given keyboard focus at the end of that method.
     */
    PasswordInputView passwordInput;
    private long roomId = 0;

    /**
     * The dialog is not closed by the back key or by taps outside it, so the exit button is the
     * way out; background colour 0 is fully transparent.
     */
    public static OpenRoomDialog newInstance() {
        OpenRoomDialog dialog = new OpenRoomDialog();
        dialog.setCanceledBack(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setGravity(Gravity.CENTER);
        dialog.setBackgroundColor(0);
        return dialog;
    }

    @Override
    public void bind() {
        EventMessages.register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = getView();
        passwordInput = (PasswordInputView) rootView.findViewById(R.id.enter_room_pwd);
        View ok = rootView.findViewById(com.mosa.mask.R.id.ok);
        View back = rootView.findViewById(R.id.exit);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // The checks run in order, each with its own toast: the length must be exactly 4,
                // the value must not be "0000", and it must be numeric. For example, "12a4" passes
                // the length check and then fails the numeric one.
                if (TextUtils.isEmpty(password) || password.length() != 4) {
                    ToastUtils.showToast(R.string.enter_room_pw);
                    return;
                }

                if (password.equals("0000")) {
                    ToastUtils.showToast(R.string.room_canot_enter_0000);
                    return;
                }

                if (!StringUtils.isNumeric(password)) {
                    ToastUtils.showToast(R.string.input_num_pw);
                    return;
                }

                //有语音房的动画要退出去
                String currentChannel = OpenCallManager.getInstance().getCurrentAgoraChannel();
                // A non-empty channel name means a voice channel is joined, so a RoomExitMessage
                // is posted before the new subscription is requested.
                if (!TextUtils.isEmpty(currentChannel)) {
                    sendMessage(new RoomFloatMessages.RoomExitMessage());
                }
                AppState.enteringRoom = false;
                // The dialog is not dismissed here; it stays open after the subscribe request.
                RoomEnterManager.getInstance().subscribeRoom(roomId, password);
            }
        });
        KeyboardUtils2.showKeyboard(passwordInput);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dialog_open_room, parent, false);
    }

    @Override
    public void sendMessage(Object message) {
        EventMessages.post(message);
    }

    @Override
    public void unbind() {
        EventMessages.unregister(this);
    }

    /**
     * Must be called before OK is tapped; otherwise the default 0 is sent as the room id.
     */
    public void setRoomId(long roomId){
        this.roomId=roomId;
    }
}
