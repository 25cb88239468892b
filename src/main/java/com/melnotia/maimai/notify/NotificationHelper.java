package com.melnotia.maimai.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.utils.keeplive.KeepLiveService;

/**
 * The ongoing "you are in room X" notification while the room runs in the background. It is
 * shown by KeepLiveService, which this class starts and drives with its local broadcasts; a tap
 * on it goes back to the room.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    private static final long SHOW_DELAY_MS = 300L;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void sendRoomNotify(long roomId, String roomName) {
        Context context = Utils.getApp();
        try {
            context.startService(new Intent(context, KeepLiveService.class));
        } catch (IllegalStateException e) {
            // A background app may not start services; the notification is then left out.
            Logger.tag(TAG).warn("start KeepLiveService: " + e.getMessage());
            return;
        }
        final Intent intent = new Intent(KeepLiveService.SHOW_ROOM_NOTIFY_ACTION);
        intent.putExtra("maimai_roomid", roomId);
        intent.putExtra("maimai_room_name", roomName);
        // The service registers its receiver in onCreate, which runs after this call returns;
        // the broadcast waits for it.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
            }
        }, SHOW_DELAY_MS);
    }

    public static void dismissRoomNotify() {
        HANDLER.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(Utils.getApp())
                .sendBroadcast(new Intent(KeepLiveService.DISMISS_ROOM_NOTIFY_ACTION));
    }
}
