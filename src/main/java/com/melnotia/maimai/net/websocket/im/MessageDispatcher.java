/*
 * Routes decoded websocket frames to EventBus events. When the class loads, a static block maps
 * each notification uri to a model class in TypeRegistry. onNotify parses the NotifyResult body,
 * acks it, looks up that class and posts the deserialized object. onChatNotify handles uri 8000
 * chat messages and picks an event type by which subscribers are registered, onForceLogout posts a
 * logout notice, and onSubscribeAck posts the parsed subscribe reply.
 */
package com.melnotia.maimai.net.websocket.im;

import com.google.gson.Gson;
import com.melnotia.log.Logger;
import com.melnotia.maimai.log.LogManager;
import com.melnotia.maimai.net.model.im.ChatMessage;
import com.melnotia.maimai.net.model.jce.BanNotify;
import com.melnotia.maimai.net.model.jce.BroadcastNotify;
import com.melnotia.maimai.net.model.jce.CallReportNotify;
import com.melnotia.maimai.net.model.jce.ChangeRoomTypeNotify;
import com.melnotia.maimai.net.model.jce.ClearChatRoomNotify;
import com.melnotia.maimai.net.model.jce.EnterRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.EquipNotify;
import com.melnotia.maimai.net.model.jce.ExitRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.FocusRoomOwnerNotify;
import com.melnotia.maimai.net.model.jce.GameIPKWinNotify;
import com.melnotia.maimai.net.model.jce.GameInfoNotify;
import com.melnotia.maimai.net.model.jce.GameSingleRandNotify;
import com.melnotia.maimai.net.model.jce.HostNotify;
import com.melnotia.maimai.net.model.jce.HostTaskNotify;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.MessageNotice;
import com.melnotia.maimai.net.model.jce.MultiGiftNotify;
import com.melnotia.maimai.net.model.jce.MusicTimbreNotify;
import com.melnotia.maimai.net.model.jce.OtherLoginNotify;
import com.melnotia.maimai.net.model.jce.ParentRoomNumNotify;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomLockNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatAllNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatNotify;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfoNotify;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;
import com.melnotia.maimai.net.model.jce.RoomUserPMSNNotify;
import com.melnotia.maimai.net.model.jce.SilentNotify;
import com.melnotia.maimai.net.model.jce.SwitchSubRoomNotify;
import com.melnotia.maimai.net.model.jce.TSubRsp;
import com.melnotia.maimai.net.model.jce.UpdateBubbleNotify;
import com.melnotia.maimai.net.model.jce.UpdateSeatLightWaveNotify;
import com.melnotia.maimai.net.model.jce.UserEquipChangeNotify;
import com.melnotia.maimai.net.model.jce.UserLevelUpdateNotify;
import com.melnotia.maimai.net.model.jce.WholeServerGiftNotify;
import com.melnotia.maimai.net.model.live.HostActivity;
import com.melnotia.maimai.net.websocket.BaseNotifyObject;
import com.melnotia.maimai.net.websocket.NotifyResult;
import com.melnotia.maimai.singlechat.notify.ChatRequestNotify;
import com.melnotia.maimai.singlechat.notify.ChatStateNotify;
import com.melnotia.maimai.net.websocket.WebSocketResponse;
import com.melnotia.maimai.holder.IncomingChatMessage;
import com.melnotia.maimai.holder.OutgoingChatMessage;
import com.melnotia.maimai.holder.PendingChatMessage;
import com.melnotia.maimai.typecache.TypeRegistry;
import com.melnotia.maimai.event.EventMessages;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 消息分发器注册所有的微协议信息
 *
 */
public class MessageDispatcher {


    private static final String TAG = "MessageDispatcher";

    static {
        // Runs once when the class is initialised, and onNotify drops any uri missing here with a
        // warning; e.g. a frame with uri 1101 is turned into a RoomUserMICNotify.
        TypeRegistry.register(2000, MessageNotice.class);
        TypeRegistry.register(1101, RoomUserMICNotify.class);
        TypeRegistry.register(1102, RoomSeatNotify.class);
        TypeRegistry.register(1103, RoomSeatUserNotify.class);
        TypeRegistry.register(1104, RoomUserInfoNotify.class);
        TypeRegistry.register(1105, RoomInfoNotify.class);
        TypeRegistry.register(1100, RoomUserPMSNNotify.class);
        TypeRegistry.register(1106, EnterRoomUsrNotify.class);
        TypeRegistry.register(1107, ExitRoomUsrNotify.class);
        TypeRegistry.register(1108, KickRoomUsrNotify.class);
        TypeRegistry.register(1109, RoomLockNotify.class);
        TypeRegistry.register(1200, GameSingleRandNotify.class);//单抽结果
        TypeRegistry.register(3000, BanNotify.class);//用户封号
        TypeRegistry.register(1110, ChangeRoomTypeNotify.class);//房间类型变更
        TypeRegistry.register(1111, RoomSeatAllNotify.class);//麦位变化
        TypeRegistry.register(1112, ParentRoomNumNotify.class);//child room上报人数
        TypeRegistry.register(1113, SwitchSubRoomNotify.class);//房间切换通知
        TypeRegistry.register(1116, MusicTimbreNotify.class);//更改音质
        TypeRegistry.register(1117, UserLevelUpdateNotify.class);//用户等级变更
        TypeRegistry.register(5001, MultiGiftNotify.class);//礼物赠送多人通知
        TypeRegistry.register(5002, WholeServerGiftNotify.class);//礼物广播
        TypeRegistry.register(5100, EquipNotify.class);//用户装备变更
        TypeRegistry.register(5101, UserEquipChangeNotify.class);//房间内用户装备变化
        TypeRegistry.register(2100, BroadcastNotify.class);//广播
        TypeRegistry.register(6001, CallReportNotify.class);//cdn报表
        TypeRegistry.register(1201, ClearChatRoomNotify.class);//清屏通知
        TypeRegistry.register(10001, SilentNotify.class);//禁言通知
        TypeRegistry.register(1203, HostActivity.class);//主播活动房间
        TypeRegistry.register(1130, HostNotify.class);//主播公会变化通知
        TypeRegistry.register(120000, UpdateSeatLightWaveNotify.class);//更新麦位光波
        TypeRegistry.register(120001, UpdateBubbleNotify.class);//更新麦位气泡
        TypeRegistry.register(120002, GameInfoNotify.class);//游戏信息更新
        TypeRegistry.register(120003, GameIPKWinNotify.class);//PK获胜 个人账号
        TypeRegistry.register(100002, FocusRoomOwnerNotify.class);//关注用户上下线
        TypeRegistry.register(120007, HostTaskNotify.class);//主播任务
        TypeRegistry.register(120005, ChatRequestNotify.class);
        TypeRegistry.register(120006, ChatStateNotify.class);
    }

    //聊天消息通知
    public void onChatNotify(WebSocketResponse response) {
        // Only uri 8000 is handled; any other uri is ignored with no ack and no log.
        NotifyResult notifyResult = new Gson().fromJson(response.body.string(), NotifyResult.class);
        if (notifyResult.uri == 8000L) {
            // The command field carries the chat message JSON, which is parsed a second time, into
            // ChatMessage.
            ChatMessage message = new Gson().fromJson(notifyResult.command, ChatMessage.class);
            // Precedence decides the target: an IncomingChatMessage subscriber wins (the chat
            // screen, per the log text), then an OutgoingChatMessage one, else a
            // PendingChatMessage is posted. Only the last two branches call chatAck here, each
            // with the message's mid and an empty second argument.
            if (EventBus.getDefault().hasSubscriberForEvent(IncomingChatMessage.class)) {
                Logger.tag(TAG).info("receive chat message. 分发事件到聊天界面%s", message);
                EventMessages.post(new IncomingChatMessage(message));
            } else if (EventBus.getDefault().hasSubscriberForEvent(OutgoingChatMessage.class)) {
                //ACK消息已读
                Logger.tag(TAG).info("receive chat message. 分发事件到会话界面=%s", message);
                EventMessages.post(new OutgoingChatMessage(message));
                WebSocketUtils.chatAck(message.getMid(), "");
            } else {
                Logger.tag(TAG).info("receive chat message. 分发事件到Nav界面=%s", message);
                PendingChatMessage pendingChatMessage = new PendingChatMessage(message);
                EventMessages.post(pendingChatMessage);
                WebSocketUtils.chatAck(message.getMid(), "");
            }
        }
    }

    //强制下线通知
    public void onForceLogout(WebSocketResponse response) {
        // The body is not read and the notice carries no data; the frame is acked before the event
        // is posted.
        OtherLoginNotify notify = new OtherLoginNotify();
        WebSocketUtils.ack(response, null);
        EventMessages.post(notify);
    }

    //通用通知
    public void onNotify(WebSocketResponse response) {
        // The ack is sent before the uri check, so frames with unregistered uris are still
        // acknowledged.
        NotifyResult notifyResult = new Gson().fromJson(response.body.string(), NotifyResult.class);
        WebSocketUtils.ack(response, notifyResult);
        if (!TypeRegistry.contains(notifyResult.uri)) {
            Logger.tag(TAG).warn("[onNotify] not support uri=%s", notifyResult.uri);
            return;
        }

        // Records an "n" log entry keyed by the frame's messageId, with the uri as text.
        LogManager.getInstance().insertLogItem("n", response.header.messageId, "" + notifyResult.uri, 0, 0);
        Type type = TypeRegistry.get(notifyResult.uri);
        // Gson returns null for a null or empty command, and the null check below then skips
        // posting.
        Object notifyObject = new Gson().fromJson(notifyResult.command, type);
        // The uri overwrites command, e.g. a frame with uri 1101 yields an object whose command is
        // 1101 when its class extends BaseNotifyObject; the raw-type cast skips the generic check.
        if(notifyObject instanceof BaseNotifyObject){
            ((BaseNotifyObject)notifyObject).command = notifyResult.uri;
        }

        Logger.tag(TAG).verbose("[onNotify] uri=%s, notifyResult.data=%s, cls=%s", notifyResult.uri, notifyResult.command, notifyObject);

        if (notifyObject != null) {
            EventMessages.post(notifyObject);
        }
    }

    //订阅ACK
    public void onSubscribeAck(WebSocketResponse response) {
        // Parses the subscribe reply, acks it with no result, logs it and posts the TSubRsp to
        // subscribers.
        TSubRsp subRsp = new Gson().fromJson(response.body.string(), TSubRsp.class);
        WebSocketUtils.ack(response, null);
        Logger.tag(TAG).info("[onSubscribeAck] response=%s ", subRsp);
        EventMessages.post(subRsp);
    }

}
