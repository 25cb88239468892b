/*
 * Shows a four-character code entry and, when the lock button is tapped with an acceptable code,
 * sends a lock update for the current room and then closes. The input view's completion listener
 * writes each change into the password field and recolours the button. The button's click handler
 * reads that field, rejects short, "0000" and non-numeric codes with a toast, and otherwise starts
 * the request. The request's observer shows the outcome and dismisses the dialog. bind and unbind
 * attach and detach the dialog from the EventMessages bus.
 */
package com.melnotia.maimai.module.chatroom.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.mylhyl.circledialog.BaseCircleDialog;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventBinder;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SwitchRoomLockRsp;
import com.melnotia.maimai.ui.widget.PasswordInputView;
import com.melnotia.maimai.utils.StringUtils;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.ui.KeyboardUtils2;

/**
 * 房间上锁Dialog
 */
public class LockRoomDialog extends BaseCircleDialog
  implements EventBinder
{
  /**
   * Last text reported by the completion listener, including partial input; it stays null until
   * the listener first fires, and the click handler treats null as empty.
   */
  String password;
  PasswordInputView passwordInput;
  TextView lockButton;
  private long roomId;

  public View createView(Context paramContext, LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    return paramLayoutInflater.inflate(R.layout.dialog_lock_room, paramViewGroup, false);
  }

  /**
   * Registers on EventMessages; unbind must undo it.
   */
  public void bind()
  {
    EventMessages.register(this);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    View localView = getView();
    this.passwordInput = ((PasswordInputView)localView.findViewById(R.id.lock_room_pwd));
    // Completion only changes the button colour; the button stays clickable, so the click handler
    // must validate the length itself.
    this.passwordInput.setCompleteListener(new PasswordInputView.OnCompleteListener()
    {
      public void onComplete(String s, boolean isComplete)
      {
        LockRoomDialog.this.password = s;
        if (isComplete)
          LockRoomDialog.this.lockButton.setTextColor(Color.parseColor("#3774FF"));
        else
          LockRoomDialog.this.lockButton.setTextColor(Color.parseColor("#D1DFFF"));
      }
    });
    this.lockButton = ((TextView)localView.findViewById(R.id.lock_room_lock));
    this.lockButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Any text that is not exactly four characters long, such as "123", gets the enter-code
        // toast and sends nothing.
        if (!TextUtils.isEmpty(LockRoomDialog.this.password) && LockRoomDialog.this.password.length() == 4)
        {
          // "0000" is rejected before the numeric test, so this code never reaches the request
          // even though it is numeric.
          if (LockRoomDialog.this.password.equals("0000"))
          {
            ToastUtils.showToast(R.string.room_canot_enter_0000);
            return;
          }
          if (!StringUtils.isNumeric(LockRoomDialog.this.password))
          {
            ToastUtils.showToast(R.string.room_please_enter_numberic_code);
            return;
          }

          // Runs only after both checks pass and uses the global current room id and the logged-in
          // user id; Integer.valueOf drops leading zeros, so "0123" is sent as 123.
          MaiMaiAgent.roomLockUpdate(UserInfoHolder.getUserId().lUid, AppState.currentRoomId, Integer.valueOf(LockRoomDialog.this.password)).subscribe(new HttpObserver<HttpResponse<SwitchRoomLockRsp>>()
          {
            // On a transport or server error the dialog closes after the toast, so retrying means
            // opening it again.
            protected void onFailure(BaseException e)
            {
              ToastUtils.showToast(R.string.room_lock_failed);
              LockRoomDialog.this.dismiss();
              Logger.tag("MaiMaiAgent").error(e, "POST /room/info/update error %s");
            }

            protected void onSuccess(HttpResponse<SwitchRoomLockRsp> switchRoomLockRspHttpResponse)
            {
              Logger.tag("MaiMaiAgent").info("POST /room/info/update %s", switchRoomLockRspHttpResponse);
              // The response's success flag picks the toast; both branches then dismiss, so the
              // dialog never stays open after a reply.
              if (switchRoomLockRspHttpResponse.success)
                ToastUtils.showToast(R.string.room_lock_succeed);
              else
                ToastUtils.showToast(R.string.room_lock_failed);
              LockRoomDialog.this.dismiss();
            }
          });
          return;
        }
        else
        {
          ToastUtils.showToast(R.string.room_please_enter_code);
          return;
        }
      }
    });
    // Posting queues the keyboard request on the view's message queue, so it runs after
    // onActivityCreated has returned.
    this.passwordInput.post(new Runnable()
    {
      public void run()
      {
        KeyboardUtils2.showKeyboard(LockRoomDialog.this.passwordInput);
      }
    });
  }

  public void onAttach(Context context)
  {
    super.onAttach(context);
  }

  public void onDestroy()
  {
    super.onDestroy();
  }

  public void sendMessage(Object message)
  {
    EventMessages.post(message);
  }

  public void unbind()
  {
    EventMessages.unregister(this);
  }

  /**
   * Back presses and outside taps both cancel this dialog, and no request is sent in that case.
   */
  public static LockRoomDialog newInstance()
  {
    LockRoomDialog dialog = new LockRoomDialog();
    dialog.setCanceledBack(true);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setGravity(17);
    dialog.setBackgroundColor(0);
    dialog.setWidth(0.82666665F);
    return dialog;
  }

  public void setRoomId(long roomId)
  {
    this.roomId = roomId;
  }
}
