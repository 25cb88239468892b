/*
 * Password prompt that must be answered before entering a locked room: the back key and outside
 * taps do not close it. OK is enabled only while the input view reports a complete entry. On
 * click, OK hides the keyboard, rejects "0000" and non-numeric codes, and leaves any current voice
 * channel through the event bus. It then clears AppState.enteringRoom and hands -12006 and the
 * password to VoiceChatActivity. Exit dismisses the dialog and asks the activity to leave the
 * room.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.floatwindow.RoomFloatMessages;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.ui.widget.PasswordInputView;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;
import com.melnotia.maimai.ui.KeyboardUtils2;

public class OpenRoomDialog2 extends BaseCircleDialog implements EventBinder {

  public static OpenRoomDialog2 newInstance() {

    OpenRoomDialog2 dialog = new OpenRoomDialog2();
    // Not cancelable, so only the exit button or an accepted password closes it.
    dialog.setCanceledBack(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setGravity(17);
    dialog.setBackgroundColor(0);
    return dialog;
  }

  public View createView(Context context, LayoutInflater inflater, ViewGroup parent) {
    return inflater.inflate(R.layout.dialog_open_room, parent, false);
  }

  @Override
  public void bind() {
    EventMessages.register(this);
  }

  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    View view = getView();

    final PasswordInputView passwordInput = (PasswordInputView) view.findViewById(R.id.enter_room_pwd);
    final View okButton = view.findViewById(R.id.ok);
    View exitButton = view.findViewById(R.id.exit);
    // Starts disabled; only the completion listener below turns it on.
    okButton.setEnabled(false);

    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismisses before exitRoom, and it dismisses even when the host is not a
        // VoiceChatActivity.
        dismissAllowingStateLoss();
        if (getActivity() instanceof VoiceChatActivity) {
          ((VoiceChatActivity) (getActivity())).exitRoom();
        }
      }
    });

    passwordInput.setCompleteListener(new PasswordInputView.OnCompleteListener() {
      @Override
      public void onComplete(String s, boolean isComplete) {
        if (isComplete) {
          okButton.setEnabled(true);
        } else {
          okButton.setEnabled(false);
        }
      }
    });
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The keyboard is hidden before validation, so a rejected code also leaves it hidden.
        KeyboardUtils2.hideKeyboard(passwordInput);
        String password = passwordInput.getText().toString();

        // Checks the text read from the view again, even though OK is only enabled once input is
        // complete.
        if (!TextUtils.isEmpty(password) && password.length() == 4) {
          if (password.equals("0000")) {
            ToastUtils.showToast(R.string.room_canot_enter_0000);
            return ;
          }
          if(!StringUtils.isNumeric(password)){
            ToastUtils.showToast(R.string.input_num_pw);
            return;
          }
          // 当前进入语音房
          if (!TextUtils.isEmpty(OpenCallManager.getInstance().getCurrentAgoraChannel())) {
            // A non-empty Agora channel means a call is active, so an exit message is posted on
            // the bus before the new room is handed over.
            sendMessage(new RoomFloatMessages.RoomExitMessage());
          }
          // Cleared once validation passes, whether or not the host activity accepts the callback.
          AppState.enteringRoom = false;
          // Under any other host activity, the dialog stays open after the flag is reset.
          if (getActivity() instanceof VoiceChatActivity) {
            ((VoiceChatActivity) (getActivity())).onCallback(-12006, password);
            dismissAllowingStateLoss();
          }
        } else {
          ToastUtils.showToast(R.string.enter_room_pw);
        }
      }
    });

    // Called directly rather than posted, unlike the lock dialog.
    KeyboardUtils2.showKeyboard(passwordInput);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void sendMessage(Object message) {
    EventMessages.post(message);
  }

  @Override
  public void unbind() {
    EventMessages.unregister(this);
  }



}
