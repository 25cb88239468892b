package com.melnotia.maimai.net.websocket.im;

import com.google.gson.JsonObject;
import com.melnotia.maimai.net.websocket.NotifyResult;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketResponse;

/**
 * The frames the app sends on the IM websocket (format: see WebSocketManager). A frame sent while
 * the connection is down is dropped, except the room subscription, which is sent once the
 * connection is open again.
 */
public class WebSocketUtils {

    /**
     * Acknowledges a received frame (NOTIFY_ACK with its messageId); a notify's ack names its uri.
     */
    public static void ack(WebSocketResponse response, NotifyResult result) {
        if (response == null || response.header == null) {
            return;
        }
        String body = "";
        if (result != null) {
            JsonObject json = new JsonObject();
            json.addProperty("uri", result.uri);
            body = json.toString();
        }
        WebSocketManager.getImManager().send(ReserveCommand.NOTIFY_ACK, response.header.messageId, body);
    }

    /**
     * Marks chat message mid as received; gid is the conversation open on screen, "" otherwise.
     */
    public static void chatAck(String mid, String gid) {
        JsonObject json = new JsonObject();
        json.addProperty("mid", mid);
        json.addProperty("gid", gid == null ? "" : gid);
        WebSocketManager manager = WebSocketManager.getImManager();
        manager.send(ReserveCommand.CHAT_NOTIFY_ACK, manager.nextMessageId(), json.toString());
    }

    /**
     * Subscribes to the notifies of a room, with its password ("" for an open room). The manager
     * remembers the room so that it is subscribed again after a reconnect.
     */
    public static void subscribe(final long roomId, final String password) {
        final WebSocketManager manager = WebSocketManager.getImManager();
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                manager.subscribed = true;
                manager.subscribedRoomId = roomId;
                manager.subscribedPassword = password;
                manager.sendSubscribe();
            }
        });
    }

    /**
     * Ends the current room subscription.
     */
    public static void unsubscribe() {
        final WebSocketManager manager = WebSocketManager.getImManager();
        manager.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!manager.subscribed) {
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("roomId", manager.subscribedRoomId);
                manager.subscribed = false;
                manager.subscribedPassword = null;
                manager.send(ReserveCommand.UNSUBSCRIBE, manager.nextMessageId(), body.toString());
            }
        });
    }

    /**
     * Sends one single-chat poll; the reply carries the same messageId.
     */
    public static void singleChatPolling(String json, int messageId) {
        WebSocketManager.getImManager().send(ReserveCommand.SINGLE_CHAT_POLLING, messageId, json);
    }
}
