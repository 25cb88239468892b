// Stand-in for the app's backend: the voice room endpoints (home room lists, room info and entry,
// seats, lock, kick, room info edit, room chat, heartbeat and reenter) and the room notifies they
// push to the room's subscribed members (MessageDispatcher's uris).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;
import static backend.BackendServer.CODE_OK;

final class RoomApi {

    // notify uris (MessageDispatcher)
    static final long URI_MESSAGE = 2000;
    static final long URI_SEAT_USER = 1103;
    static final long URI_ROOM_INFO = 1105;
    static final long URI_ENTER = 1106;
    static final long URI_EXIT = 1107;
    static final long URI_KICK = 1108;
    static final long URI_LOCK = 1109;
    static final long URI_ROOM_TYPE = 1110;
    static final long URI_CLEAR_CHAT = 1201;
    static final long URI_PERMISSION = 1100;
    static final long URI_SEAT = 1102;

    // codes the client knows (ErrorMessages.getSeatErrorMessage, ChatRoomFragment.handleRoomError)
    static final int CODE_NO_PERMISSION = 111;
    static final int CODE_WRONG_PASSWORD = 112;
    static final int CODE_NO_SUCH_SEAT = 113;
    static final int CODE_SEAT_TAKEN = 114;
    static final int CODE_USER_LEFT = 120;
    /**
     * A room name, notice or description holds a blocked word.
     */
    static final int CODE_BLOCKED_WORDS = 124;
    static final int CODE_BLOCKED = 12003;
    static final int CODE_KICKED = 12004;

    static final int PMSN_OWNER = 0;
    static final int PMSN_ADMIN = 1;
    static final int PMSN_SUB_ADMIN = 3;
    static final int PMSN_NONE = 9;
    static final int HISTORY_SIZE = 50;

    private final BackendServer server;
    private final BackendState state;

    private RoomApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static RoomApi register(BackendServer server) {
        RoomApi api = new RoomApi(server);
        server.route("POST", "/home/list/tap/area/rooms", true, api::homeRooms);
        server.route("GET", "/home/topRec/list", true, api::topRec);
        server.route("POST", "/room/base/info/getRoomInfo", true, api::roomInfo);
        server.route("POST", "/room/locked/enter", true, api::lockedEnter);
        server.route("GET", "/room/members", true, api::members);
        server.route("POST", "/room/seat/member/update", true, api::seatMember);
        server.route("POST", "/room/lock/update", true, api::lock);
        server.route("POST", "/room/member/kick", true, api::kick);
        server.route("POST", "/room/info/update", true, api::infoUpdate);
        server.route("POST", "/room/type/update", true, api::typeUpdate);
        server.route("POST", "/room/message", true, api::message);
        server.route("GET", "/room/msgCache/getMsg", true, api::history);
        server.route("POST", "/room/message/clean", true, api::clearChat);
        server.route("POST", "/room/heartbeat", true, call -> server.im.subscribedRoom(call.account.uid));
        server.route("POST", "/room/reenter", true, api::reenter);
        server.route("POST", "/room/push/follow", true, call -> new JsonObject());
        server.route("GET", "/room/card/random/pair", true, api::randomPair);
        server.route("POST", "/room/member/permission/update", true, api::permissionUpdate);
        server.route("POST", "/room/seat/music/update", true, api::seatMusic);
        server.route("POST", "/room/base/likeValue/clear", true, api::clearLikeValues);
        // RoomRankThree: the client reads none of its fields.
        server.route("POST", "/wallet/room/rank/simple", true, call -> new JsonObject());
        return api;
    }

    // ------------------------------------------------------------------------------------------
    // home

    /**
     * HomeRoomListEntry: the rooms of the home area (type: ConfigApi.AREA_HOT every room, else a
     * room type's area) by number of users, a page of them (offset, size).
     */
    private Object homeRooms(BackendServer.Call call) {
        int area = (int) call.number("type");
        int offset = (int) call.number("offset");
        int size = call.body.has("size") ? (int) call.number("size") : 20;
        JsonArray list = new JsonArray();
        List<BackendState.Room> rooms = sortedRooms();
        if (area != ConfigApi.AREA_HOT) {
            rooms.removeIf(room -> room.type != area - ConfigApi.AREA_TYPE);
        }
        synchronized (state) {
            for (int i = Math.max(offset, 0); i < rooms.size() && list.size() < size; i++) {
                BackendState.Room room = rooms.get(i);
                list.add(ConfigApi.object("roomId", room.roomId, "roomName", name(room), "roomCover", cover(room),
                        "onlineNum", room.members.size()));
            }
        }
        return ConfigApi.object("roomList", list, "bigCoverNum", 0, "roomNum", rooms.size());
    }

    /**
     * List<HomeTopRecBean>: the rooms whose owner is in, with whether the caller follows him.
     */
    private Object topRec(BackendServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (BackendState.Room room : sortedRooms()) {
                if (room.members.contains(room.ownerUid)) {
                    JsonObject owner = state.accounts.get(room.ownerUid).profile;
                    list.add(ConfigApi.object("roomId", room.roomId,
                            "followed", call.account.following.contains(room.ownerUid), "showWave", true,
                            "officialHost", false, "user", ConfigApi.object("userid", room.ownerUid,
                                    "nick", owner.get("sNick"), "avatar", owner.get("sAvatar"))));
                }
            }
        }
        return list;
    }

    private List<BackendState.Room> sortedRooms() {
        synchronized (state) {
            List<BackendState.Room> rooms = new ArrayList<>(state.rooms.values());
            rooms.sort((a, b) -> a.members.size() != b.members.size() ? b.members.size() - a.members.size()
                    : Long.compare(a.roomId, b.roomId));
            return rooms;
        }
    }

    /**
     * RandomPair: the rooms after and before roomId in the home list's order (wrapping round),
     * with their positions, for the room screen's swipe.
     */
    private Object randomPair(BackendServer.Call call) {
        long roomId = call.queryLong("roomId");
        List<BackendState.Room> rooms = sortedRooms();
        synchronized (state) {
            int n = rooms.size();
            int i = 0;
            while (i < n && rooms.get(i).roomId != roomId) {
                i++;
            }
            if (i == n) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            int next = (i + 1) % n;
            int pre = (i + n - 1) % n;
            return ConfigApi.object("next", ConfigApi.object("roomId", rooms.get(next).roomId, "pos", next,
                    "bgUrl", cover(rooms.get(next))), "pre", ConfigApi.object("roomId", rooms.get(pre).roomId,
                    "pos", pre, "bgUrl", cover(rooms.get(pre))));
        }
    }

    // ------------------------------------------------------------------------------------------
    // entering

    /**
     * GetRoomInfoRsp. A locked room answers bLocked (its info without seats) until the user gave
     * the password; a kicked user or one the owner blocked may not enter.
     */
    private Object roomInfo(BackendServer.Call call) {
        long uid = call.account.uid;
        synchronized (state) {
            BackendState.Room room = room(call.number("roomId"));
            checkMayEnter(room, uid);
            boolean locked = room.isLocked() && room.ownerUid != uid && !room.admitted.contains(uid);
            return roomInfoRsp(room, uid, locked);
        }
    }

    /**
     * Entering a locked room with its password (4 digits); a wrong one is refused with 112.
     */
    private Object lockedEnter(BackendServer.Call call) {
        long uid = call.account.uid;
        synchronized (state) {
            BackendState.Room room = room(call.number("roomId"));
            checkMayEnter(room, uid);
            if (room.isLocked() && room.ownerUid != uid && !room.password.equals(call.string("password"))) {
                throw new BackendServer.ApiError(CODE_WRONG_PASSWORD, "Wrong password, please enter it again");
            }
            room.admitted.add(uid);
            return roomInfoRsp(room, uid, false);
        }
    }

    private void checkMayEnter(BackendState.Room room, long uid) {
        if (room.kicked.contains(uid)) {
            throw new BackendServer.ApiError(CODE_KICKED, "You were kicked out of this room");
        }
        if (state.accounts.get(room.ownerUid).blocked.contains(uid)) {
            throw new BackendServer.ApiError(CODE_BLOCKED, "You can't enter this room");
        }
        SubRoomApi.checkOpen(state, room);
    }

    private JsonObject roomInfoRsp(BackendState.Room room, long uid, boolean locked) {
        JsonObject info = roomInfo(room, !locked);
        likeValues(room, info);
        // The voice channel's token: for this user in this room.
        info.addProperty("rtcToken", locked ? "" : room.roomId + ":" + uid + ":" + UUID.randomUUID());
        return ConfigApi.object("eCode", 0, "tRoomInfo", info, "ePMSN", pmsn(room, uid), "bLocked", locked,
                "bFollowed", state.accounts.get(uid).following.contains(room.ownerUid));
    }

    /**
     * The room's RoomInfo; the seats and permissions only for a user who may see the room.
     */
    private JsonObject roomInfo(BackendState.Room room, boolean withSeats) {
        JsonObject seats = new JsonObject();
        JsonObject seatUsers = new JsonObject();
        JsonObject permissions = new JsonObject();
        if (withSeats) {
            for (int i = 0; i < room.seats.length; i++) {
                seats.add(String.valueOf(i), seatInfo(room, i));
                if (room.seats[i] != 0) {
                    seatUsers.add(String.valueOf(i), user(room.seats[i]));
                }
            }
            for (Long member : room.permissions.keySet()) {
                permissions.addProperty(String.valueOf(member), room.permissions.get(member));
            }
        }
        JsonObject owner = state.accounts.get(room.ownerUid).profile;
        return ConfigApi.object("lUid", room.roomId, "lNo", owner.get("iMMId"), "sName", name(room),
                "sCoverUrl", cover(room), "sNotice", room.notice, "content", room.content, "eType", room.type,
                "bLocked", room.isLocked(), "mPermissions", permissions, "mSeatInfos", seats,
                "mSeatUserInfos", seatUsers, "tOwnerInfo", user(room.ownerUid),
                "bOwnerIn", room.members.contains(room.ownerUid), "iUsrNum", room.members.size(),
                "totalNum", room.members.size(), "iState", 0, "iOwnerState", 0, "subState", SubRoomApi.subState(state, room),
                "prid", room.parentRoomId, "maxSub", SubRoomApi.MAX_SUB, "subCnt", room.subRooms.size(),
                "musicTimbre", room.musicTimbre, "likeFeatureEnabled", room.likeFeatureEnabled);
    }

    /**
     * The gift value the owner and the seated users received in the room, on their RoomUserInfo.
     */
    private static void likeValues(BackendState.Room room, JsonObject info) {
        List<JsonObject> users = new ArrayList<>();
        users.add(info.getAsJsonObject("tOwnerInfo"));
        for (String seat : info.getAsJsonObject("mSeatUserInfos").keySet()) {
            users.add(info.getAsJsonObject("mSeatUserInfos").getAsJsonObject(seat));
        }
        for (JsonObject user : users) {
            Long like = room.likeValues.get(user.get("lUid").getAsLong());
            user.addProperty("likeValue", like == null ? 0L : like);
        }
    }

    private static JsonObject seatInfo(BackendState.Room room, int seat) {
        return ConfigApi.object("iId", seat, "eState", 0, "iState", 0, "eMIC", room.seatMic[seat], "eMusic", room.seatMusic[seat]);
    }

    private Object members(BackendServer.Call call) {
        JsonArray users = new JsonArray();
        synchronized (state) {
            BackendState.Room room = room(call.queryLong("roomId"));
            for (Long member : room.members) {
                users.add(ConfigApi.object("tInfo", user(member), "ePMSN", pmsn(room, member),
                        "iSeatId", seatOf(room, member)));
            }
        }
        return ConfigApi.object("eCode", CODE_OK, "vRoomUsers", users);
    }

    /**
     * A user's websocket entered the room (SUBSCRIBE): EnterRoomUsrNotify to the room.
     */
    void onEnter(long roomId, long uid) {
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            room.members.add(uid);
            notify = ConfigApi.object("tInfo", user(uid), "eMic", 0, "ePMSN", pmsn(room, uid),
                    "gender", state.accounts.get(uid).profile.get("iGender"), "iUsrNum", room.members.size(),
                    "totalNum", room.members.size());
        }
        server.im.push(roomId, URI_ENTER, notify);
        server.subRooms.onCountChanged(roomId);
    }

    /**
     * A user left the room (UNSUBSCRIBE, closed socket, kick, login elsewhere): his seat is freed
     * (RoomSeatUserNotify) and the room gets ExitRoomUsrNotify.
     */
    void onExit(long roomId, long uid) {
        JsonObject seatNotify;
        JsonObject exitNotify;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null || !room.members.remove(uid)) {
                return;
            }
            seatNotify = leaveSeat(room, uid, uid);
            JsonArray infos = new JsonArray();
            infos.add(user(uid));
            exitNotify = ConfigApi.object("vInfos", infos, "iUsrNum", room.members.size(),
                    "totalNum", room.members.size());
        }
        if (seatNotify != null) {
            server.im.push(roomId, URI_SEAT_USER, seatNotify);
        }
        server.im.push(roomId, URI_EXIT, exitNotify);
        server.subRooms.onCountChanged(roomId);
    }

    /**
     * The heartbeat named another room than the one the user's socket is in: it enters again.
     */
    private Object reenter(BackendServer.Call call) {
        long uid = call.account.uid;
        long roomId = call.number("roomId");
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkMayEnter(room, uid);
            if (room.isLocked() && room.ownerUid != uid && !room.admitted.contains(uid)) {
                throw new BackendServer.ApiError(CODE_WRONG_PASSWORD, "Wrong password, please enter it again");
            }
        }
        if (!server.im.enterRoom(uid, roomId)) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Not connected");
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------------------------------
    // seats

    /**
     * op 1 takes the seat (moving from another one), op 0 leaves the user's seat; the room gets
     * RoomSeatUserNotify.
     */
    private Object seatMember(BackendServer.Call call) {
        long uid = call.account.uid;
        int seat = (int) call.number("seat");
        long roomId = call.number("roomId");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            if (!room.members.contains(uid)) {
                throw new BackendServer.ApiError(CODE_USER_LEFT, "You are not in the room");
            }
            if (call.number("op") == 0) {
                notify = leaveSeat(room, uid, uid);
            } else {
                if (seat < 0 || seat >= room.seats.length) {
                    throw new BackendServer.ApiError(CODE_NO_SUCH_SEAT, "No such seat");
                }
                if (room.seats[seat] != 0 && room.seats[seat] != uid) {
                    throw new BackendServer.ApiError(CODE_SEAT_TAKEN, "Someone is in the seat");
                }
                int old = seatOf(room, uid);
                if (old >= 0) {
                    room.seats[old] = 0;
                }
                room.seats[seat] = uid;
                room.seatMic[seat] = 0;
                room.seatMusic[seat] = 0;
                notify = ConfigApi.object("tOPerator", user(uid), "tInfo", user(uid), "iOldSeatId", old,
                        "iNewSeatId", seat);
            }
        }
        if (notify != null) {
            server.im.push(roomId, URI_SEAT_USER, notify);
        }
        return new JsonObject();
    }

    /**
     * Frees the user's seat; the RoomSeatUserNotify to push, null if he had none.
     */
    private JsonObject leaveSeat(BackendState.Room room, long uid, long operator) {
        int old = seatOf(room, uid);
        if (old < 0) {
            return null;
        }
        room.seats[old] = 0;
        return ConfigApi.object("tOPerator", user(operator), "tInfo", user(uid), "iOldSeatId", old, "iNewSeatId", -1);
    }

    private static int seatOf(BackendState.Room room, long uid) {
        for (int i = 0; i < room.seats.length; i++) {
            if (room.seats[i] == uid) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------
    // owner and admin actions

    /**
     * password 0 unlocks, 1 to 9999 locks with that 4-digit password; owner or admin only. The
     * room gets RoomLockNotify; users admitted with an old password must give the new one.
     */
    private Object lock(BackendServer.Call call) {
        long uid = call.account.uid;
        long roomId = call.number("roomId");
        long password = call.number("password");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, uid, PMSN_ADMIN);
            if (password < 0 || password > 9999) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The password must have 4 digits");
            }
            room.password = password == 0 ? "" : String.format("%04d", password);
            room.admitted.clear();
            notify = ConfigApi.object("tOPerator", user(uid), "isLocked", room.isLocked());
        }
        server.im.push(roomId, URI_LOCK, notify);
        return ConfigApi.object("eCode", CODE_OK);
    }

    /**
     * The owner, an admin or a sub admin puts a user out: the room (him too) gets
     * KickRoomUsrNotify, then he is out of the room and its seat and may not come back.
     */
    private Object kick(BackendServer.Call call) {
        long uid = call.account.uid;
        long roomId = call.number("roomId");
        long tid = call.number("tid");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, uid, PMSN_SUB_ADMIN);
            if (tid == uid || tid == room.ownerUid || !room.members.contains(tid)) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Permission denied");
            }
            room.kicked.add(tid);
            room.admitted.remove(tid);
            notify = ConfigApi.object("tInfo", user(tid), "iReason", 0, "tOPerator", user(uid));
        }
        server.im.push(roomId, URI_KICK, notify);
        server.im.removeFromRoom(tid, roomId);
        return new JsonObject();
    }

    /**
     * The owner gives a member a role (1 top admin, 2 top receptionist, 3 sub admin, 4 sub
     * receptionist) or takes it away (9); the room gets RoomUserPMSNNotify.
     */
    private Object permissionUpdate(BackendServer.Call call) {
        long roomId = call.number("roomId");
        long tid = call.number("tid");
        int pmsn = (int) call.number("pmsn");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, call.account.uid, PMSN_OWNER);
            if (tid == room.ownerUid || state.accounts.get(tid) == null || (pmsn < 1 || pmsn > 4) && pmsn != PMSN_NONE) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid permission");
            }
            if (pmsn == PMSN_NONE) {
                room.permissions.remove(tid);
            } else {
                room.permissions.put(tid, pmsn);
            }
            notify = ConfigApi.object("tInfo", user(tid), "ePMSN", pmsn);
        }
        server.im.push(roomId, URI_PERMISSION, notify);
        return new JsonObject();
    }

    /**
     * The owner or an admin turns a seat's music right on (eMusic 1) or off (0); a new user on the
     * seat starts without it. The room gets RoomSeatNotify.
     */
    private Object seatMusic(BackendServer.Call call) {
        long roomId = call.number("roomId");
        int seat = (int) call.number("seat");
        int music = (int) call.number("eMusic");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, call.account.uid, PMSN_ADMIN);
            if (seat < 0 || seat >= room.seats.length) {
                throw new BackendServer.ApiError(CODE_NO_SUCH_SEAT, "No such seat");
            }
            if (music != 0 && music != 1) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid music right");
            }
            room.seatMusic[seat] = music;
            notify = ConfigApi.object("tOPerator", user(call.account.uid), "tSeatInfo", seatInfo(room, seat));
        }
        server.im.push(roomId, URI_SEAT, notify);
        return new JsonObject();
    }

    /**
     * The owner, an admin or a user on a seat with the music right sets the room's heart values
     * (the gift values its users received) back to zero.
     */
    private Object clearLikeValues(BackendServer.Call call) {
        long uid = call.account.uid;
        synchronized (state) {
            BackendState.Room room = room(call.number("roomId"));
            int seat = seatOf(room, uid);
            if (seat < 0 || room.seatMusic[seat] != 1) {
                checkManager(room, uid, PMSN_ADMIN);
            }
            room.likeValues.clear();
        }
        return null;
    }

    private boolean blocked(String text) {
        for (String word : state.blockedWords) {
            if (text.toLowerCase().contains(word)) {
                return true;
            }
        }
        return false;
    }

    private Object infoUpdate(BackendServer.Call call) {
        long roomId = call.number("roomId");
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, call.account.uid, PMSN_ADMIN);
            String name = call.string("name");
            if (name != null && name.trim().isEmpty()) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter a room name");
            }
            for (String text : new String[]{name, call.string("notice"), call.string("content")}) {
                if (text != null && blocked(text)) {
                    throw new BackendServer.ApiError(CODE_BLOCKED_WORDS, "The text holds a blocked word");
                }
            }
            room.name = name == null ? room.name : name.trim();
            room.notice = call.string("notice") == null ? room.notice : call.string("notice");
            room.coverUrl = call.string("coverUrl") == null ? room.coverUrl : call.string("coverUrl");
            room.content = call.string("content") == null ? room.content : call.string("content");
            notify = ConfigApi.object("tRoomInfo", roomInfo(room, true));
        }
        server.im.push(roomId, URI_ROOM_INFO, notify);
        return ConfigApi.object("eCode", CODE_OK);
    }

    /**
     * The owner or an admin sets the room's type (a RoomTypeInfo of /home/getRoomType); the room gets
     * ChangeRoomTypeNotify.
     */
    private Object typeUpdate(BackendServer.Call call) {
        long roomId = call.number("roomId");
        int type = (int) call.number("type");
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, call.account.uid, PMSN_ADMIN);
            if (type < 0) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid room type");
            }
            room.type = type;
        }
        server.im.push(roomId, URI_ROOM_TYPE, ConfigApi.object("eType", type));
        return new JsonObject();
    }

    private Object clearChat(BackendServer.Call call) {
        long roomId = call.number("roomId");
        synchronized (state) {
            BackendState.Room room = room(roomId);
            checkManager(room, call.account.uid, PMSN_SUB_ADMIN);
            room.messages.clear();
        }
        server.im.push(roomId, URI_CLEAR_CHAT, new JsonObject());
        return null;
    }

    /**
     * The owner always; else a user whose permission is one of the admin ones up to maxPmsn.
     */
    private void checkManager(BackendState.Room room, long uid, int maxPmsn) {
        int pmsn = pmsn(room, uid);
        if (pmsn != PMSN_OWNER && (maxPmsn == PMSN_OWNER || (pmsn != PMSN_ADMIN && pmsn != maxPmsn))) {
            throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Permission denied");
        }
    }

    // ------------------------------------------------------------------------------------------
    // chat

    /**
     * A chat line (eType 0 text, 1 picture) from a user in the room: kept for the history and
     * pushed to the room as MessageNotice.
     */
    private Object message(BackendServer.Call call) {
        BackendState.Account account = call.account;
        long roomId = call.number("roomId");
        String content = call.string("content");
        int type = (int) call.number("eType");
        if (content == null || content.trim().isEmpty() || (type != 0 && type != 1)) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Empty message");
        }
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = room(roomId);
            if (!room.members.contains(account.uid)) {
                throw new BackendServer.ApiError(CODE_USER_LEFT, "You are not in the room");
            }
            long silentUntil = account.profile.get("silentTime").getAsLong();
            if (silentUntil > System.currentTimeMillis() / 1000) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You are muted");
            }
            JsonObject p = account.profile;
            notify = ConfigApi.object("eType", type, "lRoomId", roomId, "sContent", content,
                    "tUserInfo", ConfigApi.object("lUid", account.uid, "sNickName", p.get("sNick"),
                            "avatar", p.get("sAvatar")),
                    "iRichLevel", p.get("iRichLevel"), "iCharmLevel", p.get("iCharmLevel"));
            room.messages.add(ConfigApi.object("userId", account.uid, "nick", p.get("sNick"), "avatar", p.get("sAvatar"),
                    "richLevel", p.get("iRichLevel"), "charmLevel", p.get("iCharmLevel"), "type", type,
                    "content", content));
            if (room.messages.size() > HISTORY_SIZE) {
                room.messages.remove(0);
            }
            account.chatDay = TaskApi.today();
        }
        server.im.push(roomId, URI_MESSAGE, notify);
        return new JsonObject();
    }

    private Object history(BackendServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonObject line : room(call.queryLong("roomId")).messages) {
                list.add(line.deepCopy());
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------

    private BackendState.Room room(long roomId) {
        BackendState.Room room = state.rooms.get(roomId);
        if (room == null) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
        }
        return room;
    }

    private int pmsn(BackendState.Room room, long uid) {
        if (uid == room.ownerUid) {
            return PMSN_OWNER;
        }
        Integer pmsn = room.permissions.get(uid);
        return pmsn == null ? PMSN_NONE : pmsn;
    }

    private JsonObject user(long uid) {
        return UserApi.roomUserInfo(state, state.accounts.get(uid));
    }

    private String name(BackendState.Room room) {
        return room.name.isEmpty() ? state.accounts.get(room.ownerUid).profile.get("sNick").getAsString() : room.name;
    }

    private String cover(BackendState.Room room) {
        return room.coverUrl.isEmpty() ? state.accounts.get(room.ownerUid).profile.get("sAvatar").getAsString()
                : room.coverUrl;
    }
}
