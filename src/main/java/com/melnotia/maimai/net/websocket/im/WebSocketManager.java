/*
 * Keeps one IM websocket alive for a logged-in session, sending JSON frames and routing decoded
 * ones by command to the dispatcher. login and logout run on the main thread, and the OkHttp
 * listener posts its events to the same main-thread handler, so the connection fields are changed
 * only there. Each socket event first checks that its socket is still the current webSocket, so
 * late events from a replaced or closed socket are ignored. Heartbeat, PONG checks and reconnects
 * are Runnables on that handler, and logout clears them all.
 */
package com.melnotia.maimai.net.websocket.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.log.Logger;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.net.http.OkHttps;
import com.melnotia.maimai.net.model.jce.TLoginRsp;
import com.melnotia.maimai.net.model.remoteconfig.NetConfig;
import com.melnotia.maimai.net.websocket.ReserveCommand;
import com.melnotia.maimai.net.websocket.WebSocketResponse;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The IM connection: one websocket to ServerConfig.UrlConstants.wsUrl while a user is logged in,
 * opened by login() with the session cookie and closed by logout(). Each frame is the JSON
 * {"header": {"command", "messageId"}, "body": "..."}; received frames go to MessageDispatcher
 * on the main thread. A PING goes out every heartbeatInterval seconds, and a dropped connection is
 * opened again after 1, 2, 4 ... (at most 30) seconds, with the room it had subscribed.
 */
public class WebSocketManager {

    private static final String TAG = "WebSocketManager";
    /**
     * Cap on the reconnect back-off. onDropped computes 1000 << min(attempts, 5) ms: attempts 0
     * gives 1 s, 2 gives 4 s, 4 gives 16 s, and 5 or more gives 32 s, which is cut to 30 s.
     */
    private static final long MAX_RECONNECT_DELAY_MS = 30_000;

    /**
     * Created eagerly when the class loads, so getImManager never returns null.
     */
    private static final WebSocketManager imManager = new WebSocketManager();

    /**
     * Main-looper handler. It runs the posted listener events, login and logout work from other
     * threads, heartbeat, PONG checks and reconnects, one at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Receives the decoded NOTIFY, SINGLE_CHAT_POLLING_ACK, CHAT_NOTIFY, SUBSCRIBE_ACK and
     * FORCE_LOGOUT frames from onFrame.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    /**
     * Source of frame ids; nextMessageId resets it to zero near Integer.MAX_VALUE.
     */
    private final AtomicInteger messageIds = new AtomicInteger();
    private final Gson gson = new Gson();

    /**
     * Optional app hook; gotoUserZone does nothing while it is null.
     */
    private IMApi imApi;

    /**
     * Current socket, either opening or open, and null when none exists. Listener events are
     * compared against it to ignore stale sockets.
     */
    private WebSocket webSocket;
    /**
     * True only between onOpened and the next drop or logout. send refuses frames while this is
     * false, even when webSocket is already set but still connecting.
     */
    private boolean open;
    /**
     * Whether a connection is wanted: set by login, cleared by logout and by FORCE_LOGOUT.
     */
    private boolean active;
    /**
     * Drops since the last successful open or login; it is the back-off exponent.
     */
    private int reconnectAttempts;

    /**
     * messageId of the PING still waiting for its PONG, or -1 when none is outstanding.
     */
    private int pendingPingId = -1;
    /**
     * PINGs in a row without a PONG. Any PONG resets it, and reaching heartbeatMaxFailure drops
     * the socket.
     */
    private int failedBeats;

    /**
     * Room subscription that sendSubscribe replays on every open; it takes effect only while
     * subscribed is true.
     */
    long subscribedRoomId;
    String subscribedPassword;
    /**
     * Cleared by logout, so a later login does not resubscribe the old room.
     */
    boolean subscribed;

    public static WebSocketManager getImManager() {
        return imManager;
    }

    public void setImApi(IMApi imApi) {
        this.imApi = imApi;
    }

    public void gotoUserZone(Context context, long uid) {
        if (imApi != null) {
            imApi.gotoUserZone(context, uid);
        }
    }

    /**
     * Opens the connection for the logged-in user. Does nothing when nobody is logged in or a
     * connection is already open or being opened.
     */
    public void login() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!UserInfoHelper.isLoggedIn()) {
                    Logger.tag(TAG).info("login: not logged in");
                    return;
                }
                // active is set before connecting so that a failure of this first attempt already
                // schedules a reconnect.
                active = true;
                // A fresh login restarts the back-off at 1 second, even when a socket is kept.
                reconnectAttempts = 0;
                if (webSocket == null) {
                    connect();
                }
            }
        });
    }

    /**
     * Closes the connection and forgets the room subscription; nothing reconnects until the next
     * login.
     */
    public void logout() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Clearing active also stops a reconnect Runnable that is already running.
                active = false;
                subscribed = false;
                subscribedPassword = null;
                // Removes all queued work on this handler: heartbeat, PONG checks, reconnect, and
                // listener events not yet run.
                handler.removeCallbacksAndMessages(null);
                if (webSocket != null) {
                    // Sends normal closure code 1000. Nulling webSocket right after makes the
                    // later onClosed for this socket fail the identity check.
                    webSocket.close(1000, "logout");
                    webSocket = null;
                }
                open = false;
            }
        });
    }

    /**
     * Ids start at 1, so they differ from the -1 marker. Once an id reaches Integer.MAX_VALUE - 1
     * it is still returned, but the counter resets, so the next call yields 1.
     */
    int nextMessageId() {
        int id = messageIds.incrementAndGet();
        if (id >= Integer.MAX_VALUE - 1) {
            messageIds.set(0);
        }
        return id;
    }

    /**
     * Sends one frame if the connection is open; returns whether it went out.
     */
    boolean send(ReserveCommand command, int messageId, String body) {
        // Reads the field once so the null check and the send use the same socket.
        WebSocket socket = webSocket;
        if (socket == null || !open) {
            Logger.tag(TAG).d("send %s dropped: not connected", command);
            return false;
        }
        // OkHttp's send returns false when the socket is closing or closed, or when its outgoing
        // buffer is full.
        return socket.send(frame(command.getCommand(), messageId, body));
    }

    /**
     * Replays the stored subscription. onOpened calls it, so a reconnect rejoins the room.
     */
    void sendSubscribe() {
        if (!subscribed) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("roomId", subscribedRoomId);
        // A null password goes out as an empty string.
        body.addProperty("password", subscribedPassword == null ? "" : subscribedPassword);
        // The result is not checked. If the socket is not open the frame is only logged, and the
        // next onOpened sends it again while subscribed.
        send(ReserveCommand.SUBSCRIBE, nextMessageId(), body.toString());
    }

    /**
     * body is a string field, so a JSON body is embedded as escaped text, e.g.
     * {"header":{"command":c,"messageId":7},"body":"{\"roomId\":5,\"password\":\"\"}"}; a null
     * body becomes "".
     */
    private String frame(int command, int messageId, String body) {
        JsonObject header = new JsonObject();
        header.addProperty("command", command);
        header.addProperty("messageId", messageId);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.addProperty("body", body == null ? "" : body);
        return gson.toJson(frame);
    }

    /**
     * Starts an asynchronous open. The socket is stored at once but stays unusable until onOpened.
     * Without a URL, webSocket stays null and nothing retries until login is called again.
     */
    private void connect() {
        String url = ServerConfig.UrlConstants.wsUrl;
        if (url == null || url.length() == 0) {
            Logger.tag(TAG).warn("connect: no websocket url");
            return;
        }
        open = false;
        // The client is chosen by whether the URL uses TLS (wss:).
        OkHttpClient client = OkHttps.getWebSocketClient(url.startsWith("wss:"));
        Request request = new Request.Builder().url(url).build();
        Logger.tag(TAG).info("connect %s", url);
        webSocket = client.newWebSocket(request, new Listener());
    }

    /**
     * Ignores the open of a socket that was replaced or logged out. Otherwise it resets back-off
     * and beat counters, starts PINGs, then resubscribes.
     */
    private void onOpened(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        open = true;
        reconnectAttempts = 0;
        failedBeats = 0;
        pendingPingId = -1;
        Logger.tag(TAG).info("connected");
        scheduleHeartbeat();
        // Runs after open is set, because send drops frames before that.
        sendSubscribe();
    }

    /**
     * Shared drop path for close, failure and heartbeat timeout. Once it nulls webSocket, later
     * events for the same socket fail the identity check, so the drop is handled once.
     */
    private void onDropped(WebSocket socket, String reason) {
        if (socket != webSocket) {
            return;
        }
        Logger.tag(TAG).info("disconnected: %s", reason);
        webSocket = null;
        open = false;
        handler.removeCallbacks(heartbeat);
        handler.removeCallbacks(reconnect);
        // No reconnect after logout, FORCE_LOGOUT or a refused session, or once the user is logged
        // out.
        if (active && UserInfoHelper.isLoggedIn()) {
            long delay = Math.min(MAX_RECONNECT_DELAY_MS, 1000L << Math.min(reconnectAttempts, 5));
            reconnectAttempts++;
            handler.postDelayed(reconnect, delay);
        }
    }

    /**
     * Checks the conditions again when it fires, since login may already have connected, or active
     * may have been cleared in the meantime.
     */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (active && webSocket == null && UserInfoHelper.isLoggedIn()) {
                connect();
            }
        }
    };

    /**
     * Uses the default config when none is loaded or its heartbeatInterval is not positive.
     * Timeout and max failure then come from the same chosen object.
     */
    private static NetConfig netConfig() {
        NetConfig config = ServerConfig.currentNetConfig;
        if (config == null || config.heartbeatInterval <= 0) {
            config = ServerConfig.DEFAULT_NET_CONFIG;
        }
        return config;
    }

    /**
     * Removing first keeps a single heartbeat pending, so repeated calls do not multiply PINGs.
     */
    private void scheduleHeartbeat() {
        handler.removeCallbacks(heartbeat);
        handler.postDelayed(heartbeat, netConfig().heartbeatInterval * 1000L);
    }

    /**
     * Each run sends one PING, arms a PONG check after heartbeatTimeout, and reschedules itself.
     * With interval 30 and timeout 10, the PING goes at t=30, its check at t=40, and the next PING
     * at t=60.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (!open) {
                return;
            }
            final int id = nextMessageId();
            // Set before sending so that a fast PONG can match it.
            pendingPingId = id;
            // The send result is ignored, so a PING that did not go out still counts as failed
            // when its check fires.
            send(ReserveCommand.PING, id, "");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPong(id);
                }
            }, netConfig().heartbeatTimeout * 1000L);
            scheduleHeartbeat();
        }
    };

    /**
     * Counts a failure only if this PING is still pending. A matching PONG resets pendingPingId to
     * -1, and a newer PING replaces it. With heartbeatMaxFailure 3, three unanswered checks in a
     * row reach 3 and drop the socket.
     */
    private void checkPong(int pingId) {
        if (!open || pendingPingId != pingId) {
            return;
        }
        failedBeats++;
        Logger.tag(TAG).warn("no PONG for %s (%s failed)", pingId, failedBeats);
        // Math.max makes a zero or negative setting act as 1, so one missed PONG then drops the
        // connection.
        if (failedBeats >= Math.max(1, netConfig().heartbeatMaxFailure)) {
            WebSocket socket = webSocket;
            if (socket != null) {
                // cancel closes at once, without a handshake. onDropped is called directly, which
                // nulls webSocket so that any later listener event for this socket is ignored.
                socket.cancel();
                onDropped(socket, "heartbeat");
            }
        }
    }

    /**
     * Called only for frames of the current socket. Unparsable frames and unknown command codes
     * are logged and dropped.
     */
    private void onFrame(String text) {
        WebSocketResponse response = parse(text);
        if (response == null) {
            return;
        }
        ReserveCommand command;
        try {
            command = ReserveCommand.commandOf(response.header.command);
        } catch (UnsupportedOperationException e) {
            Logger.tag(TAG).warn("unknown command %s", response.header.command);
            return;
        }
        try {
            switch (command) {
                case PONG:
                    // Only a PONG for the pending PING clears it, but any PONG resets failedBeats.
                    if (response.header.messageId == pendingPingId) {
                        pendingPingId = -1;
                    }
                    failedBeats = 0;
                    break;
                case NOTIFY:
                case SINGLE_CHAT_POLLING_ACK:
                    dispatcher.onNotify(response);
                    break;
                case CHAT_NOTIFY:
                    dispatcher.onChatNotify(response);
                    break;
                case SUBSCRIBE_ACK:
                    dispatcher.onSubscribeAck(response);
                    break;
                case FORCE_LOGOUT:
                    // Clearing active keeps onDropped from reconnecting when the server then
                    // closes the socket.
                    active = false;
                    dispatcher.onForceLogout(response);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            Logger.tag(TAG).error(e, "dispatch %s failed", command);
        }
    }

    /**
     * Returns null when the text is not a JSON object, has no header, or has an object or array
     * body. A missing or null body becomes "".
     */
    private WebSocketResponse parse(String text) {
        try {
            JsonObject frame = new JsonParser().parse(text).getAsJsonObject();
            WebSocketResponse.Header header = gson.fromJson(frame.get("header"), WebSocketResponse.Header.class);
            if (header == null) {
                return null;
            }
            String body = frame.has("body") && !frame.get("body").isJsonNull() ? frame.get("body").getAsString() : "";
            return new WebSocketResponse(header, new WebSocketResponse.Body(body));
        } catch (RuntimeException e) {
            Logger.tag(TAG).warn("bad frame %s", text);
            return null;
        }
    }

    /**
     * Handles a close with code 1008 by reading its reason as a TLoginRsp. A reason that is not
     * JSON, or an iResCode of 0, leaves active set, so reconnecting goes on. A non-zero code stops
     * reconnects and is posted through EventMessages.
     */
    private void onRefused(WebSocket socket, String reason) {
        if (socket != webSocket) {
            return;
        }
        TLoginRsp rsp;
        try {
            rsp = gson.fromJson(reason, TLoginRsp.class);
        } catch (RuntimeException e) {
            Logger.tag(TAG).warn("refused: %s", reason);
            return;
        }
        if (rsp == null || rsp.iResCode == 0) {
            return;
        }
        Logger.tag(TAG).info("session refused: %s", reason);
        active = false;
        EventMessages.post(rsp);
    }

    /**
     * Runs inline when already on the main thread, so the change is immediate. Otherwise it is
     * queued behind work already posted.
     */
    void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Runs on OkHttp's threads. Each event carries its own socket, so the main-thread code can
     * ignore stale sockets.
     */
    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket socket, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onOpened(socket);
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread, because webSocket may have changed between
                    // receipt and this run.
                    if (socket == webSocket) {
                        onFrame(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(final WebSocket socket, int code, final String reason) {
            // Answers the server's close so the handshake completes and onClosed follows; the drop
            // itself is handled there.
            socket.close(1000, null);
            // 1008 is treated as a refused session. Its handler is posted before onClosed posts
            // onDropped, so active is already cleared when onDropped decides on a reconnect.
            if (code == 1008) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRefused(socket, reason);
                    }
                });
            }
        }

        @Override
        public void onClosed(final WebSocket socket, final int code, final String reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDropped(socket, "closed " + code + " " + reason);
                }
            });
        }

        @Override
        public void onFailure(final WebSocket socket, final Throwable t, Response response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDropped(socket, String.valueOf(t));
                }
            });
        }
    }
}
