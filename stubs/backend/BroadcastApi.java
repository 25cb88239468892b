// Stand-in for the app's backend: the world broadcast (the home ticker and BroadMsgActivity's
// wall): prices and trumpets, sending a small or big broadcast (paid with a trumpet or coins,
// refused while muted) and the wall's list. A sent broadcast goes to
// every connected user as BroadcastNotify (uri 2100).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;

final class BroadcastApi {

    static final long URI_BROADCAST = 2100;
    /**
     * The broadcast types of the request (BroadMsgActivity: 2 small, 1 big), kept as the item's
     * userBroadcastType; a small one leaves the wall after its delete interval.
     */
    static final int SMALL = 2;
    static final int BIG = 1;
    static final long SMALL_PRICE = 100;
    static final long BIG_PRICE = 1000;
    static final int SMALL_SHOW_SECONDS = 5 * 60;
    static final int BIG_SHOW_SECONDS = 30 * 60;
    static final int CODE_MUTED = 111;
    /**
     * broadcastType of a user's broadcast (1 is a system one).
     */
    static final int TYPE_USER = 2;

    private final BackendServer server;
    private final BackendState state;
    private final List<JsonObject> broadcasts = new ArrayList<>();

    private BroadcastApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        BroadcastApi api = new BroadcastApi(server);
        server.route("GET", "/wallet/broadcast/getBroadcastData", true, call -> api.data(call.account));
        server.route("POST", "/wallet/broadcast/userSendBroadcast", true, api::send);
        server.route("GET", "/wallet/broadcast/getList", true, api::list);
    }

    private JsonObject data(BackendState.Account account) {
        synchronized (state) {
            return ConfigApi.object("bigBroadcastAmount", BIG_PRICE, "smallBroadcastAmount", SMALL_PRICE,
                    "trumpetNum", account.trumpets);
        }
    }

    /**
     * A small broadcast uses a trumpet while there are any, else its price in coins; a big one
     * always costs coins. Short of coins: 11000. A muted user may not send.
     */
    private Object send(BackendServer.Call call) {
        BackendState.Account account = call.account;
        String content = call.string("content");
        int type = (int) call.number("type");
        if (content == null || content.trim().isEmpty() || (type != SMALL && type != BIG)) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This cannot be empty");
        }
        long roomId = server.im.subscribedRoom(account.uid);
        JsonObject item;
        synchronized (state) {
            if (account.profile.get("silentTime").getAsLong() > System.currentTimeMillis() / 1000) {
                throw new BackendServer.ApiError(CODE_MUTED, "You are muted");
            }
            if (type == SMALL && account.trumpets > 0) {
                account.trumpets--;
            } else {
                long price = type == SMALL ? SMALL_PRICE : BIG_PRICE;
                if (account.balance < price) {
                    throw new BackendServer.ApiError(GiftApi.CODE_INSUFFICIENT,
                            "Not enough coins, recharge to send the broadcast");
                }
                account.balance -= price;
            }
            JsonObject p = account.profile;
            int now = (int) (System.currentTimeMillis() / 1000);
            int seconds = type == SMALL ? SMALL_SHOW_SECONDS : BIG_SHOW_SECONDS;
            item = ConfigApi.object("broadcastId", (long) broadcasts.size() + 1, "systemBroadcastId", 0L,
                    "broadcastType", TYPE_USER, "userBroadcastType", type, "content", content.trim(),
                    "startTime", now, "endTime", now + seconds, "showDuration", seconds, "delInterval", seconds,
                    "headPortrait", p.get("sAvatar"), "jumpType", roomId > 0 ? 1 : 3, "jumpUid", account.uid,
                    "jumpUrl", "", "roomId", roomId, "nickname", p.get("sNick"), "gender", p.get("iGender"),
                    "aristocracyLevel", 0, "aristocracyIcon", "", "richLevel", p.get("iRichLevel"),
                    "charmLevel", p.get("iCharmLevel"));
            broadcasts.add(item);
        }
        for (Long uid : uids()) {
            server.im.pushToUser(uid, URI_BROADCAST, item);
        }
        return ConfigApi.object("broadcastData", data(account));
    }

    /**
     * The newest size broadcasts older than broadcastId (0: the newest), oldest first.
     */
    private Object list(BackendServer.Call call) {
        long before = call.queryLong("broadcastId");
        int size = call.query("size") == null ? 20 : (int) call.queryLong("size");
        JsonArray list = new JsonArray();
        synchronized (state) {
            int end = before > 0 ? (int) Math.min(before - 1, broadcasts.size()) : broadcasts.size();
            for (int i = Math.max(0, end - size); i < end; i++) {
                list.add(broadcasts.get(i).deepCopy());
            }
        }
        return list;
    }

    private List<Long> uids() {
        synchronized (state) {
            return new ArrayList<>(state.accounts.keySet());
        }
    }
}
