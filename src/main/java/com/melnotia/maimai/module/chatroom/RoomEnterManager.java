/*
 * Runs the lifecycle of being in a voice room. startRoom subscribes to the room's WebSocket pushes
 * and starts two tasks: a delayed follow push for the user's own room and a repeating heartbeat
 * timer. A heartbeat reply that names a different room triggers a re-enter request. leaveRoom and
 * leaveChannel tear everything down: the timer, the subscription, the RTC channel, the AppState
 * room fields and every pending handler message. State is shared through the global AppState
 * (currentRoomId, entryPair, roomInfo) and the static timer. Handler messages run on the main
 * thread, while heartbeat ticks run on the Timer's own thread.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.EntryPair;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpObserver;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.chat.message.RoomMessageBus;
import com.melnotia.maimai.notify.NotificationHelper;
import com.melnotia.maimai.module.mix.MixManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.PushFollowRsp;
import com.melnotia.maimai.net.model.jce.ReenterReq;
import com.melnotia.maimai.net.model.jce.ReenterRsp;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.websocket.im.WebSocketUtils;
import com.melnotia.maimai.utils.UserInfoHolder;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.melnotia.maimai.utils.roomManager.RoomPermissions;

import io.agora.openacall.OpenCallManager;

import java.util.Timer;
import java.util.TimerTask;

public class RoomEnterManager {

    private static final String TAG = "EnterRoom";

    /**
     * Created eagerly and returned by getInstance; the constructor is implicit.
     */
    private static RoomEnterManager INSTANCE = new RoomEnterManager();
    /**
     * Static and shared; it is null whenever no heartbeat is running.
     */
    private static Timer heartbeatTimer = null;
    /**
     * These three message codes are the only ones messageHandler reacts to.
     */
    private static int MSG_JOIN_PUSH = 909;
    private static int MSG_SEAT_REFRESH = 910;
    private static int MSG_STATE_REFRESH = 911;


    /**
     * Bound to the main looper, so the delayed push and refresh tasks run on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_JOIN_PUSH) {
                long roomId = (Long) msg.obj;
                // The push fires 30 seconds after it was scheduled, so this checks again that the
                // room in the message is still the current room and still the user's own; if the
                // user left or switched rooms, nothing is sent.
                if (roomId == AppState.currentRoomId && AppState.currentRoomId > 0
                        && AppState.currentRoomId == UserInfoHelper.getMyOwnRoomId2()) {
                    Logger.tag(TAG).info("handler join room push to server. begin " + SystemClock.elapsedRealtime());
                    // A failed follow push is neither logged nor retried.
                    MaiMaiAgent.roomPushFollow(UserInfoHolder.getUserId().lUid).subscribe(new HttpObserver<HttpResponse<PushFollowRsp>>() {
                        @Override
                        protected void onSuccess(HttpResponse<PushFollowRsp> response) {
                            Logger.tag("MaiMaiAgent").info("/room/push/follow %s", response);
                        }

                        @Override
                        protected void onFailure(BaseException error) {

                        }
                    });
                }

            } else if (msg.what == MSG_SEAT_REFRESH) {
                // Both refresh events carry the room id that is current when the message is
                // delivered, not when it was scheduled.
                EventMessages.post(new RoomMessageBus.FocusMeEvent(RoomManagerUtils.getCurrentRoomId()));

            } else if (msg.what == MSG_STATE_REFRESH) {
                EventMessages.post(new RoomMessageBus.ChatOnMicEvent(RoomManagerUtils.getCurrentRoomId()));
            }
        }
    };

    private void cancelJoinRoomPush() {
        Logger.tag(TAG).info("cancel join room push to server. " + SystemClock.elapsedRealtime());
        messageHandler.removeMessages(MSG_JOIN_PUSH);
    }

    public static RoomEnterManager getInstance() {
        return INSTANCE;
    }


    /**
     * Runs on the Timer thread for each tick and does nothing when no room is current.
     */
    private void sendRoomHeartbeat() {
        if (AppState.currentRoomId <= 0) {
            Logger.tag(TAG).info("HeartBeat handleHeartbeat return.");
            return;
        }
        Logger.tag(TAG).info("[HeartBeat room ping...............]");
        MaiMaiAgent.roomHeartbeat(UserInfoHelper.getUid2(), AppState.currentRoomId)
                .subscribe(new HttpObserver<HttpResponse<Long>>() {
                    @Override
                    protected void onFailure(BaseException error) {
                        Logger.tag("MaiMaiAgent").info(error, "HeartBeat /room/heartbeat error");
                    }

                    @Override
                    protected void onSuccess(HttpResponse<Long> response) {
                        Logger.tag("MaiMaiAgent").info("/room/heartbeat %s", response);
                        Logger.tag(TAG).info("[HeartBeat room pong...............resp=%s]", response);
                        // Only a successful response carries the room id to compare against.
                        if (response.success) {
                            handleHeartbeatRsp(response.data);
                        }
                    }
                });
    }

    /**
     * The server replies with the room it thinks the user is in. If that differs from the local
     * room, a re-enter request is sent. For example, local room 1001 and a reply of 0 leads to a
     * re-enter for 1001. Nothing happens if the user has already left.
     */
    private void handleHeartbeatRsp(long roomId) {
        if (AppState.currentRoomId <= 0) {
            return;
        }

        if (roomId != AppState.currentRoomId) {
            Logger.tag(TAG).info("[HeartBeat reenter]");
            // reenterReq is built only to be logged when the call succeeds; the request itself is
            // sent from the same uid and room id.
            ReenterReq reenterReq = new ReenterReq(UserInfoHolder.getUserId(), AppState.currentRoomId);
            MaiMaiAgent.roomReenter(UserInfoHolder.getUserId().lUid, AppState.currentRoomId)
                    .subscribe(new HttpObserver<HttpResponse<ReenterRsp>>() {
                        @Override
                        protected void onFailure(BaseException error) {
                            Logger.tag("MaiMaiAgent").info(error, "/room/reenter");
                        }

                        @Override
                        protected void onSuccess(HttpResponse<ReenterRsp> reenterRspHttpResponse) {
                            Logger.tag("MaiMaiAgent").info("/room/reenter %s", reenterReq);
                        }
                    });
            Logger.tag(TAG).info("handleHeartbeatRsp reEnterRoom");
        }

    }

    /**
     * Only for the user's own room. Any pending push is removed first, so at most one is queued,
     * and it fires 30,000 ms later.
     */
    private void scheduleJoinRoomPush() {
        long roomId = AppState.currentRoomId;
        if (roomId > 0 && (roomId == UserInfoHelper.getMyOwnRoomId2())) {
            cancelJoinRoomPush();
            Logger.tag(TAG).info("join room push to server. " + SystemClock.elapsedRealtime());
            Message message = new Message();
            message.what = MSG_JOIN_PUSH;
            message.obj = AppState.currentRoomId;
            messageHandler.sendMessageDelayed(message, 30 * 1000);
        }
    }

    // 开启房间心跳
    private void startRoomHeartbeat() {
        // Stopping first keeps repeated starts from leaving several timers running.
        stopRoomHeartbeat();
        heartbeatTimer = new Timer();
        // The configured interval is in seconds and is used both as the first delay and as the
        // period. For example, an interval of 30 means a ping every 30,000 ms, with the first one
        // after 30,000 ms.
        heartbeatTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        sendRoomHeartbeat();
                                    }
                                },
                AppState.netConfig.get().roomReartbeatInterval * 1000,
                AppState.netConfig.get().roomReartbeatInterval * 1000);
        Logger.tag(TAG).info("handleStartRoomHeartbeat.");
    }

    /**
     * 关闭房间心跳
     */
    private static void stopRoomHeartbeat() {
        // Any exception from cancel is swallowed, and the field is cleared in finally either way.
        if (heartbeatTimer == null) {
            return;
        }
        try {
            heartbeatTimer.cancel();
        } catch (Exception e) {

        } finally {
            heartbeatTimer = null;
        }
        Logger.tag(TAG).info("handleStopRoomHeartBeat.");
    }

    /**
     * Replaces any pending seat refresh, so only the latest call fires, after 60,000 ms.
     */
    public void scheduleSeatRefresh() {
        cancelSeatRefresh();
        messageHandler.sendEmptyMessageDelayed(MSG_SEAT_REFRESH, 1000 * 60);
    }

    /**
     * Replaces any pending state refresh, so only the latest call fires, after 120,000 ms.
     */
    public void scheduleStateRefresh() {
        cancelStateRefresh();
        messageHandler.sendEmptyMessageDelayed(MSG_STATE_REFRESH, 1000 * 60 * 2);
    }


    /**
     * The channel name is the decimal text of the current room id. The token and sound quality
     * come from the current RoomInfo, so the room must be loaded before this is called.
     */
    public void joinChannel() {
        // join channel
        String channel = AppState.currentRoomId + "";

        String rtcToken = RoomManagerUtils.getCurrentRoom().rtcToken;

        OpenCallManager.getInstance().joinChannel(rtcToken, channel, RoomPermissions.getRoomSoundQuality(RoomManagerUtils.getCurrentRoom()));
        Logger.tag(TAG).d( "joinChannel room(%d,%d)", channel, RoomManagerUtils.getCurrentRoomId());
    }

    public void leaveRoom() {
        Logger.tag(TAG).info("leaveRoom room:%d", AppState.currentRoomId);
        // entryPair is cleared first, so a later startRoom won't reuse this room's password.
        AppState.entryPair = null;
        leaveChannel(true);
        AppState.roomInfo = new RoomInfo();
        cancelJoinRoomPush();
        cancelSeatRefresh();
    }

    /**
     * Leaves the current channel and joins it again.
     */
    public void rejoinChannel() {
        Logger.tag(TAG).d( "rejoinChannel old channel " + OpenCallManager.getInstance().getCurrentAgoraChannel());
        OpenCallManager.getInstance().leaveChannel();
        joinChannel();
    }

    public void cancelStateRefresh() {
        messageHandler.removeMessages(MSG_STATE_REFRESH);
    }


    public void cancelSeatRefresh() {
        messageHandler.removeMessages(MSG_SEAT_REFRESH);
    }



    public void unsubscribeWebSocket() {
        WebSocketUtils.unsubscribe();
    }



    /**
     * Getting the mute manager singleton runs its constructor once, and that constructor registers
     * it for speaking callbacks from OpenCallManager.
     */
    public void init(Context context) {
        RoomMuteManager.getInstance();
    }

    /**
     * The password is kept in AppState.entryPair so that startRoom can reuse it for the same room.
     */
    public void subscribeRoom(long roomId, String psd) {
        AppState.entryPair = new EntryPair(roomId, psd);
        WebSocketUtils.subscribe(roomId, psd);
    }

    /**
     * Passing true also drops the WebSocket subscription; passing false keeps it. The mute manager
     * is told the room id before currentRoomId is reset to 0. The final removeCallbacksAndMessages
     * drops any pending follow push and refresh.
     */
    public void leaveChannel(boolean cancelSchedule) {
        Logger.tag(TAG).info("leaveChannel room:%d", AppState.currentRoomId);
        stopRoomHeartbeat();
        RoomManagerUtils.clearRoomState();

        if (cancelSchedule) {
            Logger.tag(TAG).warn("quitChannel: " + AppState.currentRoomId);
            unsubscribeWebSocket();
        }

        RoomMuteManager.getInstance().onRoomIdChanged(AppState.currentRoomId);
        AppState.currentRoomId = 0;
        OpenCallManager.getInstance().leaveChannel();
        MixManager.getInstance().setEnabled(false);
        AppState.currentRoomId = 0;

        AppState.inRoomSession = false;
        AppState.roomInfo = new RoomInfo();

        NotificationHelper.dismissRoomNotify();
        AppState.roomStarted = false;
        messageHandler.removeCallbacksAndMessages(null);
    }


    /**
     * The follow push is scheduled while currentRoomId is still set, because scheduleJoinRoomPush
     * reads it.
     */
    public void startRoomTasks() {
        scheduleJoinRoomPush();
        startRoomHeartbeat();
    }

    /**
     * Subscribes the current room's pushes, with the password entered for this room if any, and
     * starts its tasks.
     */
    public void startRoom() {
        // A stored password is reused only when entryPair belongs to this room. For example, an
        // entryPair for room 5 while the current room is 7 subscribes with an empty string.
        long roomId = AppState.currentRoomId;
        String password = AppState.entryPair != null && AppState.entryPair.entryId == roomId
                ? AppState.entryPair.entryName : "";
        subscribeRoom(roomId, password);
        startRoomTasks();
    }

}
