/*
 * A sticky Android service that listens on the app's local broadcast bus for three actions. It
 * uses them to show or remove a foreground notification for the current room, or to stop itself.
 * onCreate registers the receiver and onDestroy unregisters it, so the receiver acts only while
 * the service exists. A show request is refused while AppState reports no current room. Tapping
 * the notification opens JumpActivity with the room id passed as a string extra.
 */
package com.melnotia.maimai.utils.keeplive;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseApplication;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.module.launch.JumpActivity;
import com.melnotia.maimai.core.app.AppContext;

public class KeepLiveService extends Service {
    private static final String TAG = "KeepLiveService";
    public static final String EXIT_APP_ACTION = "maimai_exit_app";
    public static final String SHOW_ROOM_NOTIFY_ACTION = "show_room_notify";
    public static final String DISMISS_ROOM_NOTIFY_ACTION = "dismiss_room_notify";
    /**
     * Every startForeground call uses this same id, so a repeated show replaces the existing
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = -1001;

    private BroadcastReceiver roomNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.tag(TAG).log("action: " + action);
            if (SHOW_ROOM_NOTIFY_ACTION.equals(action)) {
                // A show request is ignored while the current room id is 0, even if the intent
                // carries a room id.
                if (AppState.currentRoomId == 0) return;
                // Falls back to 0 when the sender omits the extra; the room name is null in that
                // case.
                long roomId = intent.getLongExtra("maimai_roomid", 0);
                String roomName = intent.getStringExtra("maimai_room_name");
                startForeground(NOTIFICATION_ID, buildNotification(roomId, roomName));
            } else if (EXIT_APP_ACTION.equals(action)) {
                Logger.tag(TAG).d("leaveApp");
                // Drops foreground status and removes its notification, then stopSelf ends the
                // service, which leads to onDestroy unregistering this receiver.
                stopForeground(true);
                stopSelf();
            } else if (DISMISS_ROOM_NOTIFY_ACTION.equals(action)) {
                // Removes the notification but keeps the service running, so a later show action
                // can bring it back.
                stopForeground(true);
            }
        }
    };


    private static Notification buildNotification(long roomId, String roomName) {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(Utils.getApp());
        Intent mNotifyIntent = new Intent(Utils.getApp(), JumpActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a JumpActivity already in the task, delivering the
        // intent to it rather than stacking a new instance.
        mNotifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The room id is sent as a decimal string, so 12345 arrives as "12345".
        mNotifyIntent.putExtra("maimai_room_id", roomId + "");
        // Request code 0 with FLAG_UPDATE_CURRENT makes each build refresh the extras of the same
        // pending intent, so a tap always carries the most recently shown room.
        PendingIntent mNotifyPIntent = PendingIntent.getActivity(Utils.getApp(), 0, mNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyBuilder.setContentTitle(ResourceUtils.getFormattedString(R.string.you_are_in,roomName))
                .setChannelId("com.melnotia.maimai.chatroom")
                .setContentText(BaseApplication.getAppString(R.string.click_back_room))
                .setContentIntent(mNotifyPIntent)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.icon_maimai))
                .setColor(ContextCompat.getColor(AppContext.get(), R.color.color_04dec8))
                .setSmallIcon(R.drawable.notification_icon);
        Notification notification = mNotifyBuilder.build();
        // Strips sound and vibration, and FLAG_NO_CLEAR keeps the user from dismissing the
        // notification with a clear action.
        notification.sound = null;
        notification.vibrate = null;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other code reaches the service only through the local
        // broadcasts above.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed; the start
        // intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.tag(TAG).d("onCreate!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_ROOM_NOTIFY_ACTION);
        filter.addAction(EXIT_APP_ACTION);
        filter.addAction(DISMISS_ROOM_NOTIFY_ACTION);
        // These are local broadcasts, so only senders inside this app's process can reach the
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(roomNotifyReceiver, filter);
        //服务启动，但是并不在房间
        if (AppState.currentRoomId == 0) {
            // Clears any leftover foreground state when the service starts outside a room.
            stopForeground(true);
        }
    }



    @Override
    public void onDestroy() {
        Logger.tag(TAG).d("onDestroy!");
        // Matches the registration in onCreate so the receiver does not outlive the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(roomNotifyReceiver);
        super.onDestroy();
    }
}
