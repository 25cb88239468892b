/*
 * The helper wires the input's send callbacks. Gallery and camera taps close the bar and pass to
 * the InputActionListener, and a text send goes through sendText to send. It receives picked
 * pictures on the event bus only while the container is in a window, and the helper object itself
 * is what gets registered. Text and pictures both pass the same silence check, then send posts
 * them under the current room id as a request added to the activity's disposables. A successful
 * text send clears and closes the bar, while a picture send leaves it as it is.
 */
package com.melnotia.maimai.chat;

import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.module.chatroom.BarrageView;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.SendMessageRsp;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.service.room.RoomMessages;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat input of the voice room: opens and closes the input bar over the barrage, sends the
 * typed text to the room (POST /room/message, eType 0), and sends a picture the user picked
 * (the room screen uploads it and posts RoomMessages.BackgroundImageMessage; eType 1). The room's
 * messages come back to everyone over the websocket. Silenced users may not chat.
 */
public class RoomInputHelper {
    private static final String TAG = "RoomInputHelper";

    /** The input's album, camera and emoji buttons. */
    public interface InputActionListener {
        void onGalleryClick();

        void onCameraClick();

        void onEmojiClick();
    }

    private final BaseActivity activity;
    private final View container;
    private final ChatInputView inputView;
    private final BarrageView barrageView;
    /**
     * May stay null; every callback checks it before calling, so taps still close the bar without
     * a listener.
     */
    private InputActionListener inputActionListener;

    public RoomInputHelper(BaseActivity activity, View container, ChatInputView inputView, BarrageView barrageView) {
        this.activity = activity;
        this.container = container;
        this.inputView = inputView;
        this.barrageView = barrageView;
        inputView.setOnSendListener(new ChatInputView.SendListener() {
            @Override
            public void onPickFromGallery() {
                // The bar closes before the listener runs, so the keyboard is down when the picker
                // or camera opens.
                hideInput();
                if (inputActionListener != null) inputActionListener.onGalleryClick();
            }

            @Override
            public void onSendText() {
                sendText();
            }

            @Override
            public void onTakePhoto() {
                hideInput();
                if (inputActionListener != null) inputActionListener.onCameraClick();
            }
        });
        // Picked pictures arrive on the bus while the room's view lives.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventMessages.register(RoomInputHelper.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventMessages.unregister(RoomInputHelper.this);
            }
        });
        // The attach listener fires only on later attaches, so a container that already has a
        // window token registers here; otherwise it would miss pictures until it is re-attached.
        if (container.getWindowToken() != null) {
            EventMessages.register(this);
        }
    }

    public void setSendInterceptor(ChatInputView.SendInterceptor interceptor) {
        inputView.setSendInterceptor(interceptor);
    }

    public void setInputActionListener(InputActionListener inputActionListener) {
        this.inputActionListener = inputActionListener;
    }

    /**
     * Opens the input bar with the keyboard.
     */
    public void show() {
        container.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.VISIBLE);
        inputView.setInputMode(ChatInputView.InputMode.TEXT);
        KeyboardUtils.showSoftInput(inputView.getEditText());
    }

    /**
     * Closes the input bar and the keyboard; the typed text stays.
     */
    public void hideInput() {
        // Returns early when already hidden, so a second call, such as onSuccess after the user
        // closed the bar, changes nothing.
        if (inputView.getVisibility() != View.VISIBLE) {
            return;
        }
        inputView.setInputMode(ChatInputView.InputMode.NONE);
        KeyboardUtils.hideSoftInput(inputView.getEditText());
        inputView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return inputView.getVisibility() == View.VISIBLE;
    }

    public EditText getEditText() {
        return inputView.getEditText();
    }

    private void sendText() {
        // Trimming makes whitespace-only input such as "   " empty, so nothing is sent and the box
        // keeps what was typed.
        final String text = inputView.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // The check reads the current user info on each send, so a silence given after the bar
        // opened still blocks; the typed text stays in the box.
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        send(0, text, true);
    }

    /**
     * Runs on the main thread, so the toast and the input view calls below are made from the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureUploaded(RoomMessages.BackgroundImageMessage message) {
        // A null message or an empty url is dropped without a toast.
        if (message == null || message.url == null || message.url.length() == 0) {
            return;
        }
        if (AppState.userInfo.get().isSilent()) {
            ToastUtils.showToast(R.string.you_are_silented_to_use_this);
            return;
        }
        // clearInput is false, so text typed before the picture was picked survives the picture
        // send.
        send(1, message.url, false);
    }

    private void send(int eType, String content, final boolean clearInput) {
        long roomId = RoomManagerUtils.getRoomId();
        // With no current room (an id of 0 or below), the message is dropped without a request or
        // a toast.
        if (roomId <= 0) {
            return;
        }
        // Adding the request to the activity's disposables links its lifetime to the activity.
        activity.addDisposable(MaiMaiAgent.roomMessage(UserInfoHelper.getUid2(), roomId, eType, content)
                .subscribeWith(new HttpObserver<HttpResponse<SendMessageRsp>>() {
                    @Override
                    protected void onFailure(BaseException e) {
                        Logger.tag(TAG).info(e, "/room/message error");
                        if (!e.showServerMsg()) {
                            ToastUtils.showToast(R.string.failed);
                        }
                    }

                    @Override
                    protected void onSuccess(HttpResponse<SendMessageRsp> response) {
                        Logger.tag("MaiMaiAgent").info("/room/message %s", response);
                        // On failure nothing is cleared, so the input keeps its text and stays
                        // open for another try.
                        if (clearInput) {
                            inputView.setText("");
                            hideInput();
                        }
                    }
                }));
    }
}
