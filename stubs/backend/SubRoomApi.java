// Stand-in for the app's backend: sub-rooms (the voice room's right drawer): the owner opens and
// shuts his room's sub-rooms, a user in an open room creates one and moves into it, the list of a
// room's sub-rooms, and their notifies (SwitchSubRoomNotify 1113, ParentRoomNumNotify 1112).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class SubRoomApi {

    static final long URI_PARENT_NUM = 1112;
    static final long URI_SWITCH_SUB = 1113;
    static final int SUB_OPEN = 1;
    static final int SUB_SHUT = 2;
    static final int MAX_SUB = 5;
    // codes the client knows (RoomListFragment, ChatRoomFragment.handleRoomError)
    static final int CODE_NO_PERMISSION = 111;
    static final int CODE_LIMIT = 403;
    static final int CODE_CLOSED = 129;
    static final int CODE_SUB_ROOM_CLOSED = 12005;

    private final BackendServer server;
    private final BackendState state;

    private SubRoomApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static SubRoomApi register(BackendServer server) {
        SubRoomApi api = new SubRoomApi(server);
        server.route("POST", "/room/sub/state/update", true, api::stateUpdate);
        server.route("POST", "/room/sub/create", true, api::create);
        server.route("GET", "/room/sub/rooms", true, api::rooms);
        return api;
    }

    /**
     * The sub-room switch a room shows: a sub-room shows its parent's.
     */
    static int subState(BackendState state, BackendState.Room room) {
        BackendState.Room parent = room.parentRoomId > 0 ? state.rooms.get(room.parentRoomId) : room;
        return parent == null ? 0 : parent.subState;
    }

    /**
     * A sub-room whose parent shut its sub-rooms is closed: no one enters it (12005).
     */
    static void checkOpen(BackendState state, BackendState.Room room) {
        if (room.parentRoomId > 0 && !state.rooms.get(room.parentRoomId).subRooms.contains(room.roomId)) {
            throw new BackendServer.ApiError(CODE_SUB_ROOM_CLOSED, "This sub-room is closed");
        }
    }

    /**
     * The owner, an aristocrat, opens (1) or shuts (2) his room's sub-rooms. The room gets
     * SwitchSubRoomNotify; on a shut each sub-room closes and gets SwitchSubRoomNotify state 0.
     */
    private Object stateUpdate(BackendServer.Call call) {
        BackendState.Account account = call.account;
        int subState = (int) call.number("state");
        if (subState != SUB_OPEN && subState != SUB_SHUT) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad state");
        }
        BackendState.Room room;
        List<Long> closed = new ArrayList<>();
        synchronized (state) {
            room = state.rooms.get(account.uid);
            if (room == null || !account.profile.has("aristocracyLevel")
                    || account.profile.get("aristocracyLevel").getAsInt() <= 0) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Permission denied");
            }
            room.subState = subState;
            if (subState == SUB_SHUT) {
                closed.addAll(room.subRooms);
                room.subRooms.clear();
            }
        }
        server.im.push(room.roomId, URI_SWITCH_SUB, ConfigApi.object("roomId", room.roomId, "eSubState", subState));
        for (Long subRoomId : closed) {
            server.im.push(subRoomId, URI_SWITCH_SUB, ConfigApi.object("roomId", subRoomId, "eSubState", 0));
        }
        return new JsonObject();
    }

    /**
     * A user in a room whose sub-rooms are open creates one (his own, named and typed), at most
     * MAX_SUB a room.
     */
    private Object create(BackendServer.Call call) {
        BackendState.Account account = call.account;
        String name = call.string("name");
        int type = (int) call.number("type");
        if (name == null || name.trim().isEmpty() || type < 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter a room name and pick a tag");
        }
        long roomId = server.im.subscribedRoom(account.uid);
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null || !room.members.contains(account.uid)) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "You are not in a room");
            }
            BackendState.Room parent = room.parentRoomId > 0 ? state.rooms.get(room.parentRoomId) : room;
            if (parent.subState != SUB_OPEN) {
                throw new BackendServer.ApiError(CODE_CLOSED, "Sub-rooms are closed");
            }
            if (parent.subRooms.size() >= MAX_SUB) {
                throw new BackendServer.ApiError(CODE_LIMIT, "This room has all its sub-rooms");
            }
            BackendState.Room subRoom = state.createSubRoom(parent, account.uid);
            subRoom.name = name.trim();
            subRoom.type = type;
            return ConfigApi.object("lRoomId", subRoom.roomId, "sMsg", "");
        }
    }

    /**
     * GetSubRoomListRsp: the parent room, then its open sub-rooms, from pos, len of them; 129
     * when its sub-rooms are not open.
     */
    private Object rooms(BackendServer.Call call) {
        int pos = (int) call.queryLong("pos");
        int len = (int) call.queryLong("len");
        JsonArray list = new JsonArray();
        synchronized (state) {
            BackendState.Room room = state.rooms.get(call.queryLong("roomId"));
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            BackendState.Room parent = room.parentRoomId > 0 ? state.rooms.get(room.parentRoomId) : room;
            if (parent.subState != SUB_OPEN) {
                throw new BackendServer.ApiError(CODE_CLOSED, "Sub-rooms are closed");
            }
            List<BackendState.Room> rooms = new ArrayList<>();
            rooms.add(parent);
            for (Long id : parent.subRooms) {
                rooms.add(state.rooms.get(id));
            }
            for (int i = Math.max(pos, 0); i < rooms.size() && list.size() < len; i++) {
                BackendState.Room r = rooms.get(i);
                list.add(ConfigApi.object("lRoomId", r.roomId, "sName", name(r), "iUsrNum", r.members.size(),
                        "bLocked", r.isLocked()));
            }
        }
        return ConfigApi.object("vRoomList", list);
    }

    /**
     * A user came into or left a sub-room: its parent gets ParentRoomNumNotify, its own count and
     * the count of it and its sub-rooms.
     */
    void onCountChanged(long roomId) {
        JsonObject notify;
        long parentId;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null || room.parentRoomId == 0) {
                return;
            }
            BackendState.Room parent = state.rooms.get(room.parentRoomId);
            parentId = parent.roomId;
            int total = parent.members.size();
            for (Long id : parent.subRooms) {
                total += state.rooms.get(id).members.size();
            }
            notify = ConfigApi.object("roomId", parentId, "iUsrNum", parent.members.size(), "totalNum", total);
        }
        server.im.push(parentId, URI_PARENT_NUM, notify);
    }

    private String name(BackendState.Room room) {
        return room.name.isEmpty() ? state.accounts.get(room.ownerUid).profile.get("sNick").getAsString() : room.name;
    }
}
