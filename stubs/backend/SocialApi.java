// Stand-in for the app's backend: relations (follow, block, their lists and counts), the user
// card, user and room search, reports and the system messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;
import static backend.BackendServer.CODE_OK;

final class SocialApi {

    // eRela, the relation of the caller to a user (UserZoneActivity's labels); also the list
    // types of /user/relation and the types of /user/relation/update (1 block, 3 follow).
    static final int RELA_NONE = 0;
    static final int RELA_BLOCKED = 1;
    static final int RELA_FRIEND = 2;
    static final int RELA_FOLLOWING = 3;
    static final int RELA_FAN = 4;
    /**
     * The user blocked the caller: no follow (UserZoneActivity's follow-fail toast).
     */
    static final int RELA_BLOCKED_BY = 5;
    /**
     * Following a user who blocked you (EnterRoomHelper's "you are in black" toast).
     */
    static final int CODE_IN_BLACKLIST = 204;

    private final BackendState state;

    private SocialApi(BackendServer server) {
        this.state = server.state;
    }

    static void register(BackendServer server) {
        SocialApi api = new SocialApi(server);
        server.route("POST", "/user/relation/update", true, api::relationUpdate);
        server.route("GET", "/user/relation", true, api::relationList);
        server.route("GET", "/user/relation/statistic", true, api::statistic);
        server.route("GET", "/user/profile", true, api::profile);
        server.route("GET", "/search/user", true, api::searchUser);
        server.route("GET", "/search/room", true, api::searchRoom);
        server.route("POST", "/support/accusation/accuse", true, api::report);
        server.route("GET", "/user/system/msg/getUserMsg", true, api::systemMessages);
        server.route("GET", "/user/relation/intro", true, api::relationIntro);
        server.route("POST", "/user/couples/release", true, api::releaseCouple);
        server.route("POST", "/user/photo/edit", true, api::editPhotos);
    }

    /**
     * type 3 follows addUids and unfollows delUids, type 1 blocks and unblocks them; a block also
     * ends both follows. A user who blocked the caller can't be followed (204).
     */
    private Object relationUpdate(BackendServer.Call call) {
        BackendState.Account me = call.account;
        int type = (int) call.number("type");
        if (type != RELA_FOLLOWING && type != RELA_BLOCKED) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Unsupported relation type");
        }
        synchronized (state) {
            List<BackendState.Account> adds = accounts(call.body.get("addUids"), me);
            for (BackendState.Account other : adds) {
                if (type == RELA_FOLLOWING && other.blocked.contains(me.uid)) {
                    return ConfigApi.object("eCode", CODE_IN_BLACKLIST);
                }
            }
            for (BackendState.Account other : adds) {
                if (type == RELA_FOLLOWING) {
                    me.following.add(other.uid);
                } else {
                    me.blocked.add(other.uid);
                    me.following.remove(other.uid);
                    other.following.remove(me.uid);
                }
            }
            for (BackendState.Account other : accounts(call.body.get("delUids"), me)) {
                (type == RELA_FOLLOWING ? me.following : me.blocked).remove(other.uid);
            }
        }
        return ConfigApi.object("eCode", CODE_OK);
    }

    private List<BackendState.Account> accounts(JsonElement uids, BackendState.Account me) {
        List<BackendState.Account> accounts = new ArrayList<>();
        if (uids != null && uids.isJsonArray()) {
            for (JsonElement uid : uids.getAsJsonArray()) {
                BackendState.Account account = state.accounts.get(uid.getAsLong());
                if (account == null || account == me) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid user");
                }
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * GetRelaListRsp: a page (pos, len) of the caller's list of the type (1 blocked, 2 friends,
     * 3 following, 4 fans); a friend is on the following and the fans lists too, as the counts
     * have it. Fetching the fans list sees the new fans.
     */
    private Object relationList(BackendServer.Call call) {
        int type = (int) call.queryLong("type");
        int pos = (int) call.queryLong("pos");
        int len = call.query("len") == null ? 20 : (int) call.queryLong("len");
        JsonArray infos = new JsonArray();
        synchronized (state) {
            BackendState.Account me = call.account;
            List<Long> uids = new ArrayList<>();
            for (BackendState.Account other : state.accounts.values()) {
                if (other != me && inList(me, other, type)) {
                    uids.add(other.uid);
                }
            }
            if (type == RELA_FAN) {
                me.seenFans.addAll(uids);
            }
            Collections.sort(uids);
            for (int i = Math.max(pos, 0); i < uids.size() && infos.size() < len; i++) {
                JsonObject p = state.accounts.get(uids.get(i)).profile;
                infos.add(ConfigApi.object("lTid", uids.get(i), "sName", p.get("sNick"), "sAvatar", p.get("sAvatar"),
                        "sSign", p.get("sSign"), "bFriend", relation(me, state.accounts.get(uids.get(i))) == RELA_FRIEND,
                        "bInRoom", roomOf(uids.get(i)) != 0, "iGender", p.get("iGender"),
                        "iId", p.get("iMMId")));
            }
        }
        return ConfigApi.object("vInfos", infos);
    }

    private static boolean inList(BackendState.Account me, BackendState.Account other, int type) {
        boolean follows = me.following.contains(other.uid);
        boolean followed = other.following.contains(me.uid);
        return type == RELA_BLOCKED ? me.blocked.contains(other.uid) : type == RELA_FRIEND ? follows && followed
                : type == RELA_FOLLOWING ? follows : type == RELA_FAN && followed;
    }

    /**
     * The relation of me to other (eRela).
     */
    private static int relation(BackendState.Account me, BackendState.Account other) {
        if (me.blocked.contains(other.uid)) {
            return RELA_BLOCKED;
        }
        if (other.blocked.contains(me.uid)) {
            return RELA_BLOCKED_BY;
        }
        boolean follows = me.following.contains(other.uid);
        boolean followed = other.following.contains(me.uid);
        return follows && followed ? RELA_FRIEND : follows ? RELA_FOLLOWING : followed ? RELA_FAN : RELA_NONE;
    }

    /**
     * GiftInfo of each gift the user received: its picture and how many.
     */
    private static JsonArray receivedGifts(BackendState.Account user) {
        JsonArray gifts = new JsonArray();
        for (java.util.Map.Entry<Integer, Long> entry : user.receivedGifts.entrySet()) {
            gifts.add(ConfigApi.object("sUrl", "", "iGiftNum", entry.getValue()));
        }
        return gifts;
    }

    /**
     * The counts of a user: friends (both follow), following, fans, blocked, and the fans new
     * since he last fetched his fans list.
     */
    private JsonObject counts(BackendState.Account account) {
        int friends = 0;
        int fans = 0;
        int newFans = 0;
        for (BackendState.Account other : state.accounts.values()) {
            if (other.following.contains(account.uid)) {
                fans++;
                if (account.following.contains(other.uid)) {
                    friends++;
                }
                if (!account.seenFans.contains(other.uid)) {
                    newFans++;
                }
            }
        }
        return ConfigApi.object("eCode", CODE_OK, "iNewFanNum", newFans, "iFansNum", fans, "iFriendNum", friends,
                "iBanNum", account.blocked.size(), "iAttentionNum", account.following.size());
    }

    private Object statistic(BackendServer.Call call) {
        synchronized (state) {
            return counts(account(call.queryLong("uid"), call.account));
        }
    }

    /**
     * GetUsrCardRsp: the user's profile, counts, own room, the room he is in and his relation to
     * the caller.
     */
    private Object profile(BackendServer.Call call) {
        synchronized (state) {
            BackendState.Account user = account(call.queryLong("tid"), call.account);
            JsonObject counts = counts(user);
            long inRoom = roomOf(user.uid);
            BackendState.Room room = state.rooms.get(user.uid);
            return ConfigApi.object("tInfo", user.profile, "lMMId", user.profile.get("iMMId"), "lMRoomId", user.uid,
                    "sMRoomName", room.name, "lInRoomId", inRoom, "sInRoomCoverUrl", "",
                    "iAttentionNum", counts.get("iAttentionNum"), "iFansNum", counts.get("iFansNum"),
                    "iFriendNum", counts.get("iFriendNum"), "relationType", 0, "relationships", relationships(user),
                    "vPhotos", state.photos(user.uid), "mGifts", new JsonObject(),
                    "eRela", user == call.account ? RELA_NONE : relation(call.account, user), "vGiftInfos", receivedGifts(user));
        }
    }

    /**
     * The room the user is in, 0 for none.
     */
    private long roomOf(long uid) {
        for (BackendState.Room room : state.rooms.values()) {
            if (room.members.contains(uid)) {
                return room.roomId;
            }
        }
        return 0;
    }

    private BackendState.Account account(long uid, BackendState.Account me) {
        BackendState.Account account = uid == 0 ? me : state.accounts.get(uid);
        if (account == null) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "User not found");
        }
        return account;
    }

    /**
     * SearchUsrRsp: users whose nickname holds keys (any case) or whose id is keys; refresh asks
     * for the exact id only.
     */
    private Object searchUser(BackendServer.Call call) {
        String keys = keys(call);
        boolean exact = "true".equals(call.query("refresh"));
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            for (BackendState.Account account : state.accounts.values()) {
                JsonObject p = account.profile;
                if (p.get("iMMId").getAsString().equals(keys)
                        || !exact && p.get("sNick").getAsString().toLowerCase().contains(keys.toLowerCase())) {
                    found.add(ConfigApi.object("lUid", account.uid, "lNo", p.get("iMMId"), "sNick", p.get("sNick"),
                            "sAvatar", p.get("sAvatar")));
                }
            }
        }
        return ConfigApi.object("vUsrs", page(found, call), "iMatchNum", found.size());
    }

    /**
     * SearchRoomRsp: rooms whose name (the owner's nickname when unnamed) holds keys, or whose
     * number is keys.
     */
    private Object searchRoom(BackendServer.Call call) {
        String keys = keys(call);
        boolean exact = "true".equals(call.query("refresh"));
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            for (BackendState.Room room : state.rooms.values()) {
                JsonObject owner = state.accounts.get(room.ownerUid).profile;
                String name = room.name.isEmpty() ? owner.get("sNick").getAsString() : room.name;
                if (owner.get("iMMId").getAsString().equals(keys)
                        || !exact && name.toLowerCase().contains(keys.toLowerCase())) {
                    found.add(ConfigApi.object("lUid", room.roomId, "lNo", owner.get("iMMId"), "sName", name,
                            "sCoverUrl", room.coverUrl, "iUsrNum", room.members.size()));
                }
            }
        }
        return ConfigApi.object("vRooms", page(found, call), "iMatchNum", found.size());
    }

    private static String keys(BackendServer.Call call) {
        String keys = call.query("keys");
        if (keys == null || keys.trim().isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter a keyword");
        }
        return keys.trim();
    }

    private static JsonArray page(List<JsonObject> found, BackendServer.Call call) {
        int pos = (int) call.queryLong("pos");
        int len = call.query("len") == null ? 10 : (int) call.queryLong("len");
        JsonArray page = new JsonArray();
        for (int i = Math.max(pos, 0); i < found.size() && page.size() < len; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /**
     * A report of a user (or of his room): kept with the reporter; a reason is needed.
     */
    private Object report(BackendServer.Call call) {
        long reportUid = call.number("reportUid");
        String reason = call.string("reason");
        synchronized (state) {
            if (state.accounts.get(reportUid) == null || reportUid == call.account.uid) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid user");
            }
            if (reason == null || reason.trim().isEmpty()) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please choose a reason");
            }
            JsonObject report = call.body.deepCopy();
            report.addProperty("uid", call.account.uid);
            state.reports.add(report);
        }
        return new JsonObject();
    }

    /**
     * List<SystemMsg>: one SystemMsg with the page of the caller's system messages, oldest first:
     * the 10 newest before the cursor (time, receiveId of the oldest message shown; 0 for the
     * newest page).
     */
    private Object systemMessages(BackendServer.Call call) {
        long time = call.queryLong("time");
        long receiveId = call.queryLong("receiveId");
        JsonArray page = new JsonArray();
        synchronized (state) {
            List<JsonObject> messages = state.systemMessages.get(call.account.uid);
            int end = 0;
            while (messages != null && end < messages.size() && (time == 0
                    || messages.get(end).get("receiveId").getAsLong() < receiveId)) {
                end++;
            }
            for (int i = Math.max(end - 10, 0); i < end; i++) {
                page.add(messages.get(i));
            }
        }
        JsonArray list = new JsonArray();
        if (page.size() > 0) {
            list.add(ConfigApi.object("list", page));
        }
        return list;
    }

    /**
     * List<RelationshipDetails>: the user's couple relation (visitor the user, target his
     * partner), none when he has none.
     */
    private Object relationIntro(BackendServer.Call call) {
        JsonArray relations = new JsonArray();
        synchronized (state) {
            BackendState.Account user = account(call.queryLong("uid"), call.account);
            JsonObject couple = state.couples.get(user.uid);
            if (couple != null) {
                relations.add(ConfigApi.object("giftId", couple.get("giftId"), "relationValue", couple.get("relationValue"),
                        "visitor", user.profile, "target", state.accounts.get(couple.get("partner").getAsLong()).profile));
            }
        }
        return relations;
    }

    /**
     * Ends the caller's couple relation, for both members.
     */
    private Object releaseCouple(BackendServer.Call call) {
        synchronized (state) {
            JsonObject couple = state.couples.remove(call.account.uid);
            if (couple == null) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "No couple relation");
            }
            state.couples.remove(couple.get("partner").getAsLong());
        }
        return "";
    }

    /**
     * The user's relations on his card (UserRelationship): his couple, type 1.
     */
    private JsonArray relationships(BackendState.Account user) {
        JsonArray relations = new JsonArray();
        JsonObject couple = state.couples.get(user.uid);
        if (couple != null) {
            relations.add(ConfigApi.object("type", 1, "shipName", "CP",
                    "target", state.accounts.get(couple.get("partner").getAsLong()).profile));
        }
        return relations;
    }

    /**
     * EditPhotoListRsp: adds the photos of addPhotos (their sUrl) to the caller's profile photos
     * and removes those of delPhotoIds; a profile holds at most 8.
     */
    private Object editPhotos(BackendServer.Call call) {
        synchronized (state) {
            List<JsonObject> photos = state.photos.get(call.account.uid);
            if (photos == null) {
                state.photos.put(call.account.uid, photos = new ArrayList<>());
            }
            JsonElement deletes = call.body.get("delPhotoIds");
            if (deletes != null && deletes.isJsonArray()) {
                for (JsonElement id : deletes.getAsJsonArray()) {
                    for (int i = photos.size() - 1; i >= 0; i--) {
                        if (photos.get(i).get("photoId").getAsLong() == id.getAsLong()) {
                            photos.remove(i);
                        }
                    }
                }
            }
            JsonElement adds = call.body.get("addPhotos");
            if (adds != null && adds.isJsonArray()) {
                if (photos.size() + adds.getAsJsonArray().size() > 8) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "At most 8 photos");
                }
                for (JsonElement add : adds.getAsJsonArray()) {
                    JsonElement url = add.isJsonObject() ? add.getAsJsonObject().get("sUrl") : null;
                    if (url == null || url.isJsonNull() || url.getAsString().isEmpty()) {
                        throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid photo");
                    }
                    photos.add(state.newPhoto(url.getAsString()));
                }
            }
        }
        return new JsonObject();
    }
}
