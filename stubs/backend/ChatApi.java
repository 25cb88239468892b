// Stand-in for the app's backend: private chats between two users (the sessions, their messages,
// which reach the other member on the IM websocket as CHAT_NOTIFY).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class ChatApi {

    /**
     * The notify uri of a chat message (MessageDispatcher.onChatNotify).
     */
    static final long URI_CHAT = 8000;

    private final BackendServer server;
    private final BackendState state;

    private ChatApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        ChatApi api = new ChatApi(server);
        server.route("POST", "/chat/session", true, api::createSession);
        server.route("POST", "/chat/message", true, api::send);
        server.route("GET", "/chat/message", true, api::history);
        server.route("GET", "/chat/session/latest", true, api::sessions);
    }

    /**
     * Conversation: the session of the caller with tid (one per pair), titled with tid's
     * nickname. A user who blocked the caller can't be written to.
     */
    private Object createSession(BackendServer.Call call) {
        BackendState.Account me = call.account;
        synchronized (state) {
            BackendState.Account other = state.accounts.get(call.number("tid"));
            if (other == null || other == me) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid user");
            }
            if (other.blocked.contains(me.uid)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You are in the user's blacklist");
            }
            String gid = Math.min(me.uid, other.uid) + "_" + Math.max(me.uid, other.uid);
            state.chatSessions.put(gid, new long[]{me.uid, other.uid});
            List<JsonObject> messages = state.chatMessages.get(gid);
            JsonObject last = messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
            return ConfigApi.object("gid", gid, "uid", me.uid, "name", other.profile.get("sNick"),
                    "last", last == null ? null : ConfigApi.object("createTime", last.get("createTime"),
                            "content", last.get("content")));
        }
    }

    /**
     * ChatMessage: a TEXT or IMG (content = the image's URL) message of the caller in one of his
     * sessions; the other member gets it as CHAT_NOTIFY.
     */
    private Object send(BackendServer.Call call) {
        BackendState.Account me = call.account;
        String type = call.string("type");
        String content = call.string("content");
        if (!"TEXT".equals(type) && !"IMG".equals(type)) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Unsupported message type");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Empty message");
        }
        JsonObject message;
        long to;
        synchronized (state) {
            long[] members = members(call.string("gid"), me);
            to = members[0] == me.uid ? members[1] : members[0];
            if (state.accounts.get(to).blocked.contains(me.uid)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You are in the user's blacklist");
            }
            List<JsonObject> messages = state.chatMessages.get(call.string("gid"));
            if (messages == null) {
                state.chatMessages.put(call.string("gid"), messages = new ArrayList<>());
            }
            message = ConfigApi.object("mid", call.string("gid") + "-" + (messages.size() + 1),
                    "gid", call.string("gid"), "type", type, "content", content,
                    "imageUrl", "IMG".equals(type) ? content : null, "createTime", System.currentTimeMillis(),
                    "status", 0, "ban", false, "sender", ConfigApi.object("uid", me.uid,
                            "nickname", me.profile.get("sNick"), "avatar", me.profile.get("sAvatar")));
            messages.add(message);
        }
        if (server.im != null) {
            server.im.pushChat(to, message);
        }
        return message;
    }

    /**
     * List<ChatMessage>: size messages of the session, oldest first, that come before the offset
     * newest ones.
     */
    private Object history(BackendServer.Call call) {
        int offset = (int) call.queryLong("offset");
        int size = call.query("size") == null ? 20 : (int) call.queryLong("size");
        JsonArray page = new JsonArray();
        synchronized (state) {
            members(call.query("gid"), call.account);
            List<JsonObject> messages = state.chatMessages.get(call.query("gid"));
            int end = messages == null ? 0 : messages.size() - Math.max(offset, 0);
            for (int i = Math.max(end - size, 0); i < end; i++) {
                page.add(messages.get(i));
            }
        }
        return page;
    }

    /**
     * List<Conversation>: the caller's sessions, each titled with the other member's nickname,
     * with its last message.
     */
    private Object sessions(BackendServer.Call call) {
        JsonArray sessions = new JsonArray();
        synchronized (state) {
            for (java.util.Map.Entry<String, long[]> session : state.chatSessions.entrySet()) {
                long[] members = session.getValue();
                if (members[0] != call.account.uid && members[1] != call.account.uid) {
                    continue;
                }
                BackendState.Account other = state.accounts.get(members[0] == call.account.uid ? members[1] : members[0]);
                List<JsonObject> messages = state.chatMessages.get(session.getKey());
                JsonObject last = messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
                sessions.add(ConfigApi.object("gid", session.getKey(), "uid", call.account.uid,
                        "name", other.profile.get("sNick"), "last", last == null ? null
                                : ConfigApi.object("createTime", last.get("createTime"), "content", last.get("content"))));
            }
        }
        return sessions;
    }

    private long[] members(String gid, BackendState.Account me) {
        long[] members = gid == null ? null : state.chatSessions.get(gid);
        if (members == null || members[0] != me.uid && members[1] != me.uid) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "Chat not found");
        }
        return members;
    }
}
