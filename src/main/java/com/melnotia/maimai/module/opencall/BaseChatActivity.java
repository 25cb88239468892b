/*
 * Base activity for voice chat screens. It keeps the screen bright while resumed, sends the volume
 * keys to the voice-call stream, and reacts to room events delivered through EventBus. A join
 * notification sets joinedChannel and resets the audio route. A missing-record-permission event
 * shown in the foreground resets call state and opens a dialog; its choices request audio
 * permission again, send the user to settings, or give up. After permission is granted,
 * joinedChannel decides whether a join record is sent or the channel is rejoined.
 */
package com.melnotia.maimai.module.opencall;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.codes.ErrorCodes;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.RoomEnterManager;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.utils.AudioHelper;
import com.melnotia.maimai.utils.PermissionHelper;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChatActivity extends TakePhotoActivity {

    private static final String LOG_TAG = "chat.BaseChatActivity";

    /**
     * Created lazily on the first resume and set back to null on pause, so each resume after a
     * pause builds a new lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Set when a join notification arrives; read after permission is granted to choose between
     * sending a join record and rejoining the channel.
     */
    protected boolean joinedChannel = false;

    /**
     * Clears the pending-join flag, moves the current room to state 2 and reports MIC_BANNED to
     * EnterRoomHelper; runs whenever audio permission is missing, refused or ignored.
     */
    private void resetCallState() {
        AppState.pendingRoomJoin = false;
        RoomManagerUtils.setRoomState(AppState.currentRoomId, 2);
        EnterRoomHelper.onVoiceStateChanged(ErrorCodes.MIC_BANNED);
    }

    /**
     * While this activity is in front, the hardware volume keys adjust the voice-call stream
     * instead of media; called from onCreate.
     */
    protected void setCallVolumeStream() {
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    public void requestRecordPermission() {
        requestPermissionByCode(1002);
    }

    protected void onEmpty() {
        setEnabled(true);
    }

    /**
     * 收到 频道加入后的通知
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAgoraJoinChannelSuccess(RoomEvents.NotificationRecord record) {
        if(record != null) {
            // time is masked to its low 32 bits so it logs as an unsigned value, e.g. -1 logs as
            // 4294967295.
            Logger.tag(LOG_TAG).d("onJoinChannelSuccess: " + record.title + ";uid: " + (record.time & 0xffffffffL));
            AudioHelper.resetAudioRoute();
            joinedChannel = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCallVolumeStream();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateWakeLock(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper gets the result before the superclass handling runs.
        PermissionHelper.dispatchResult(requestCode, permissions, grantResults);
        Logger.tag(LOG_TAG).d("onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the screen stays bright only while the activity
        // is resumed.
        updateWakeLock(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowNoRecordPermissionDialogEvent(RoomEvents.ShowNoRecordPermissionDialogEvent showNoRecordPermissionDialogEvent) {
        // Events that arrive while the activity is not in the foreground are dropped, so only a
        // visible screen shows the dialog.
        if(showNoRecordPermissionDialogEvent != null && isForeground()) {
            // Call state is reset before the dialog appears; only a later grant sets
            // pendingRoomJoin again.
            resetCallState();
            DialogBuilder.create(getContext())
                .setCancelable(false)
                .setMessage((CharSequence) getString(R.string.permission_request_audio))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When hasRequiredPermission() is true, the audio permissions are
                        // requested in-app; otherwise call state is reset and the user is sent to
                        // system settings.
                        if(PermissionHelper.hasRequiredPermission()) {
                            PermissionHelper.requestPermissions(getContext(),
                                PermissionHelper.rationale, Permissions.audioPermissions, new PermissionHelper.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // Already in the channel: a record with an empty title,
                                        // the user's uid and time 0 goes to sendMessage; otherwise
                                        // the join is marked pending and the channel is rejoined.
                                        if(joinedChannel) {
                                            RoomEvents.NotificationRecord notificationRecord = new RoomEvents.NotificationRecord("", UserInfoHelper.getUid2(), 0);
                                            sendMessage(notificationRecord);

                                        } else {
                                            AppState.pendingRoomJoin = true;
                                            RoomEnterManager.getInstance().rejoinChannel();
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                        resetCallState();
                                    }
                            });
                        } else {
                            resetCallState();
                            PermissionHelper.goToSettings(getContext());
                        }
                    }
                }).configNegative(DialogBuilder.BUTTON_STYLE_POSITIVE).configPositive(DialogBuilder.BUTTON_STYLE_NEGATIVE)
                .setNegativeButton(getString(R.string.ingore), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetCallState();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Sent on every dismissal, whichever button closed the dialog.
                        sendMessage(new RoomEvents.NoRecordPermissionDialogDismissEvent());
                    }
                }).show();
        }
    }

    private void updateWakeLock(boolean acquire) {
        if(acquire) {
            if(wakeLock == null) {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE
                // lets it stay lit for a short time after release instead of turning off at once.
                wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
                // Not reference counted, so a single release undoes any number of acquires.
                wakeLock.setReferenceCounted(false);
            }
            if(!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
