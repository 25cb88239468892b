// Stand-in for the app's backend: the IM websocket (the ws host of ServerConfig), speaking the
// protocol WebSocketManager describes: JSON frames {header: {command, messageId}, body: string};
// a connection needs a valid mm-token cookie; PING/PONG, SUBSCRIBE (room password and kick
// rules; entering and leaving reach RoomApi) with SUBSCRIBE_ACK, UNSUBSCRIBE, NOTIFY pushes with their NOTIFY_ACKs, and FORCE_LOGOUT
// when the account logs in elsewhere.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImServer extends WebSocketServer {

    // ReserveCommand codes
    static final int NOTIFY = 1;
    static final int FORCE_LOGOUT = 2;
    static final int CHAT_NOTIFY_ACK = 4;
    static final int CHAT_NOTIFY = 3;
    static final int PING = 10;
    static final int PONG = 11;
    static final int SUBSCRIBE = 12;
    static final int SUBSCRIBE_ACK = 13;
    static final int UNSUBSCRIBE = 14;
    static final int NOTIFY_ACK = 16;
    static final int SINGLE_CHAT_POLLING = 17;
    static final int SINGLE_CHAT_POLLING_ACK = 18;

    // TSubRsp codes
    static final int SUB_OK = 0;
    static final int SUB_NO_ROOM = 1;
    static final int SUB_KICKED = 7;
    static final int SUB_WRONG_PASSWORD = 5;

    /**
     * One open connection: its user and session, the room it is subscribed to (0 none) and the
     * frames sent to it that wait for an ack (messageId to uri).
     */
    static class Client {
        final long uid;
        final String token;
        long roomId;
        int lastMessageId;
        final Map<Integer, Long> unacked = new HashMap<>();
        boolean forcedOut;

        Client(long uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    private final BackendServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    /**
     * The notify uris each user acknowledged, in order.
     */
    private final Map<Long, List<Long>> acked = new HashMap<>();

    ImServer(BackendServer server, InetAddress address) {
        super(new InetSocketAddress(address, 0));
        this.server = server;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("websocket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null) {
            throw new IOException(startError);
        }
    }

    void shutdown() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------------------------------
    // what the endpoints and the tests use

    /**
     * Sends a NOTIFY (body NotifyResult {uri, command}) to every connection subscribed to the room;
     * returns how many got it.
     */
    public synchronized int push(long roomId, long uri, JsonElement notify) {
        int sent = 0;
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.roomId == roomId && roomId != 0) {
                sendNotify(conn, client, uri, notify);
                sent++;
            }
        }
        return sent;
    }

    /**
     * Sends a NOTIFY to the user's connections, wherever he is.
     */
    public synchronized int pushToUser(long uid, long uri, JsonElement notify) {
        int sent = 0;
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid) {
                sendNotify(conn, client, uri, notify);
                sent++;
            }
        }
        return sent;
    }

    /**
     * The notify uris the user's app acknowledged (NOTIFY_ACK), in order.
     */
    public synchronized List<Long> ackedUris(long uid) {
        List<Long> uris = acked.get(uid);
        return uris == null ? new ArrayList<Long>() : new ArrayList<>(uris);
    }

    public boolean isConnected(long uid) {
        for (WebSocket conn : clients()) {
            if (((Client) conn.getAttachment()).uid == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The room the user's connection is subscribed to, 0 for none.
     */
    public synchronized long subscribedRoom(long uid) {
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid) {
                return client.roomId;
            }
        }
        return 0;
    }

    /**
     * The sessions ended (the account logged in elsewhere): their connections get FORCE_LOGOUT and
     * are closed once it is acknowledged.
     */
    synchronized void forceLogout(Collection<String> tokens) {
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (tokens.contains(client.token)) {
                leaveRoom(client);
                client.forcedOut = true;
                int id = ++client.lastMessageId;
                client.unacked.put(id, 0L);
                conn.send(frame(FORCE_LOGOUT, id, ""));
            }
        }
    }

    /**
     * Bans the account for this many seconds, as the operators do: his connections get a
     * BanNotify (uri 3000, eType 0 the account, iTime the ban's end in epoch seconds), and while the
     * ban runs a connection of his is refused (TLoginRsp 11).
     */
    public synchronized void ban(long uid, int seconds) {
        long until = System.currentTimeMillis() / 1000 + seconds;
        synchronized (server.state) {
            server.state.accounts.get(uid).bannedUntil = until;
        }
        JsonObject notify = new JsonObject();
        notify.addProperty("eType", 0);
        notify.addProperty("iTime", until);
        pushToUser(uid, 3000, notify);
    }

    /**
     * The operators set an official host's task progress (star of maxStar stars): his own room
     * gets HostTaskNotify (uri 120007), which puts the star badge on his seat.
     */
    public void hostTask(long hostUid, int star, int maxStar) {
        JsonObject task = new JsonObject();
        task.addProperty("hostId", hostUid);
        task.addProperty("star", star);
        task.addProperty("maxStar", maxStar);
        task.addProperty("official", true);
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        JsonObject notify = new JsonObject();
        notify.add("hostTasks", tasks);
        push(hostUid, 120007, notify);
    }

    /**
     * The server loses the user's place in his room (as when the room's server restarts): his
     * connections stay open but are in no room until a heartbeat's reenter.
     */
    public synchronized void dropFromRoom(long uid) {
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid) {
                leaveRoom(client);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // connection

    private List<WebSocket> clients() {
        List<WebSocket> clients = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen() && conn.getAttachment() != null) {
                clients.add(conn);
            }
        }
        return clients;
    }

    /**
     * A connection without a valid mm-token cookie, or of a banned account, is closed at once
     * (1008, the reason a TLoginRsp: 12 token expired, 11 banned for iRetCd more seconds): the
     * client may not keep an HTTP connection the server drops after refusing the upgrade.
     */
    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = BackendServer.token(handshake.getFieldValue("Cookie"));
        BackendState.Account account = server.state.accountByToken(token);
        if (account == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "{\"iResCode\":12}");
            return;
        }
        long banLeft = account.bannedUntil - System.currentTimeMillis() / 1000;
        if (banLeft > 0) {
            conn.close(CloseFrame.POLICY_VALIDATION, "{\"iResCode\":11,\"iRetCd\":" + banLeft + "}");
            return;
        }
        // A reconnect of the same session replaces the old connection.
        for (WebSocket other : clients()) {
            if (((Client) other.getAttachment()).token.equals(token)) {
                other.close(CloseFrame.NORMAL, "replaced");
            }
        }
        conn.setAttachment(new Client(account.uid, token));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Client client = conn.getAttachment();
        if (client != null) {
            synchronized (this) {
                leaveRoom(client);
            }
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = conn.getAttachment();
        if (client == null) {
            return;
        }
        int command;
        int messageId;
        String body;
        try {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            JsonObject header = frame.getAsJsonObject("header");
            command = header.get("command").getAsInt();
            messageId = header.get("messageId").getAsInt();
            body = frame.has("body") && !frame.get("body").isJsonNull() ? frame.get("body").getAsString() : "";
        } catch (RuntimeException e) {
            return;
        }
        synchronized (this) {
            switch (command) {
                case PING:
                    conn.send(frame(PONG, messageId, ""));
                    break;
                case SUBSCRIBE:
                    // The ack goes first, then the room hears of the entry.
                    JsonObject sub = json(body);
                    int code = subscribe(client, sub);
                    conn.send(frame(SUBSCRIBE_ACK, messageId, "{\"code\":" + code + "}"));
                    if (code == SUB_OK) {
                        enter(client, sub.get("roomId").getAsLong());
                    }
                    break;
                case UNSUBSCRIBE:
                    leaveRoom(client);
                    break;
                case NOTIFY_ACK:
                    // A notify's ack names its uri; the ack of a SUBSCRIBE_ACK or FORCE_LOGOUT has
                    // an empty body. The client numbers its own frames, so both must match.
                    JsonObject ack = json(body);
                    long uri = ack.has("uri") ? ack.get("uri").getAsLong() : 0;
                    Long pending = client.unacked.get(messageId);
                    if (pending == null || pending != uri) {
                        break;
                    }
                    client.unacked.remove(messageId);
                    if (uri != 0) {
                        List<Long> uris = acked.get(client.uid);
                        if (uris == null) {
                            acked.put(client.uid, uris = new ArrayList<>());
                        }
                        uris.add(uri);
                    } else if (client.forcedOut) {
                        conn.close(CloseFrame.NORMAL, "logged in elsewhere");
                    }
                    break;
                case SINGLE_CHAT_POLLING:
                    conn.send(frame(SINGLE_CHAT_POLLING_ACK, messageId, server.live.poll(client.uid, messageId, body)));
                    break;
                case CHAT_NOTIFY_ACK:
                    chatAcked(client, json(body));
                    break;
                default:
                    // DISCARD.
                    break;
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Whether the connection may subscribe to a room: a locked room needs its password, except
     * for its owner; a kicked user may not come back. Returns the TSubRsp code.
     */
    private int subscribe(Client client, JsonObject body) {
        if (client.forcedOut) {
            return SUB_NO_ROOM;
        }
        long roomId = body.has("roomId") ? body.get("roomId").getAsLong() : 0;
        String password = body.has("password") && !body.get("password").isJsonNull()
                ? body.get("password").getAsString() : "";
        BackendState state = server.state;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                return SUB_NO_ROOM;
            }
            if (room.kicked.contains(client.uid)) {
                return SUB_KICKED;
            }
            if (room.isLocked() && room.ownerUid != client.uid && !room.password.equals(password)) {
                return SUB_WRONG_PASSWORD;
            }
        }
        return SUB_OK;
    }

    /**
     * Puts the user's connections into the room (a heartbeat's reenter); false if he has none.
     */
    synchronized boolean enterRoom(long uid, long roomId) {
        boolean entered = false;
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid && !client.forcedOut) {
                enter(client, roomId);
                entered = true;
            }
        }
        return entered;
    }

    /**
     * Takes the user's connections out of the room (a kick).
     */
    synchronized void removeFromRoom(long uid, long roomId) {
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid && client.roomId == roomId) {
                leaveRoom(client);
            }
        }
    }

    private void enter(Client client, long roomId) {
        if (client.roomId == roomId) {
            return;
        }
        leaveRoom(client);
        client.roomId = roomId;
        server.rooms.onEnter(roomId, client.uid);
    }

    private void leaveRoom(Client client) {
        if (client.roomId == 0) {
            return;
        }
        long roomId = client.roomId;
        client.roomId = 0;
        server.rooms.onExit(roomId, client.uid);
    }

    private void sendNotify(WebSocket conn, Client client, long uri, JsonElement notify) {
        JsonObject result = new JsonObject();
        result.addProperty("uri", uri);
        result.addProperty("command", notify.toString());
        int id = ++client.lastMessageId;
        client.unacked.put(id, uri);
        conn.send(frame(NOTIFY, id, result.toString()));
    }

    static String frame(int command, int messageId, String body) {
        JsonObject header = new JsonObject();
        header.addProperty("command", command);
        header.addProperty("messageId", messageId);
        JsonObject frame = new JsonObject();
        frame.add("header", header);
        frame.addProperty("body", body);
        return frame.toString();
    }

    private static JsonObject json(String body) {
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /**
     * The acks (CHAT_NOTIFY_ACK bodies {mid, gid}) of each user's chat messages, in order.
     */
    private final Map<Long, List<JsonObject>> chatAcks = new HashMap<>();

    /**
     * Sends a chat message to the user's connections as CHAT_NOTIFY (NotifyResult with uri 8000
     * and the ChatMessage as command).
     */
    public synchronized int pushChat(long uid, JsonElement message) {
        int sent = 0;
        for (WebSocket conn : clients()) {
            Client client = conn.getAttachment();
            if (client.uid == uid) {
                JsonObject result = new JsonObject();
                result.addProperty("uri", ChatApi.URI_CHAT);
                result.addProperty("command", message.toString());
                conn.send(frame(CHAT_NOTIFY, ++client.lastMessageId, result.toString()));
                sent++;
            }
        }
        return sent;
    }

    private void chatAcked(Client client, JsonObject ack) {
        List<JsonObject> acks = chatAcks.get(client.uid);
        if (acks == null) {
            chatAcks.put(client.uid, acks = new ArrayList<>());
        }
        acks.add(ack);
    }

    /**
     * The chat acks of the user's app ({mid, gid}), in order.
     */
    public synchronized List<JsonObject> chatAcks(long uid) {
        List<JsonObject> acks = chatAcks.get(uid);
        return acks == null ? new ArrayList<JsonObject>() : new ArrayList<>(acks);
    }
}
