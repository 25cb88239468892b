// Stand-in for the app's backend: the gift config (a small gift list), sending gifts in a room
// (paid from the sender's balance, pushed to the room as MultiGiftNotify) and the wallet balance.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class GiftApi {

    /**
     * Notify uri 5001, MultiGiftNotify (MessageDispatcher).
     */
    static final long URI_MULTI_GIFT = 5001;
    /**
     * The balance is short (GiftSendManager opens the recharge dialog).
     */
    static final int CODE_INSUFFICIENT = 11000;
    /**
     * A receiver is not in the room (ErrorMessages.getGiftErrorMessage).
     */
    static final int CODE_NOT_IN_ROOM = 255;

    /**
     * The gift list: id, name, price in coins.
     */
    static final Object[][] GIFTS = {{1, "Rose", 1}, {2, "Heart", 10}, {3, "Crown", 100}, {4, "Castle", 1000}};
    static final int[] NUMBERS = {1, 10, 66, 99};

    private final BackendServer server;
    private final BackendState state;

    private GiftApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        GiftApi api = new GiftApi(server);
        server.route("GET", "/config/gift/showConfig", false, call -> config());
        server.route("GET", "/wallet/wallet/acquire", true, call -> ConfigApi.object("amount", api.balance(call)));
        server.route("POST", "/room/member/gift", true, api::sendGift);
    }

    /**
     * GiftConfig: every gift is shown in the panel.
     */
    static JsonObject config() {
        JsonArray gifts = new JsonArray();
        JsonArray show = new JsonArray();
        for (Object[] gift : GIFTS) {
            gifts.add(ConfigApi.object("gid", gift[0], "giftName", gift[1], "money", gift[2], "type", 0,
                    "gUrl", "", "bUrl", "", "dUrl", "", "tUrl", ""));
            show.add((Integer) gift[0]);
        }
        JsonArray numbers = new JsonArray();
        for (int number : NUMBERS) {
            numbers.add(ConfigApi.object("number", number, "numName", String.valueOf(number)));
        }
        return ConfigApi.object("version", "1", "numList", numbers, "giftList", gifts, "showList", show,
                "aristocracyGiftList", new JsonArray(), "grade", new JsonArray());
    }

    private long balance(BackendServer.Call call) {
        synchronized (state) {
            return call.account.balance;
        }
    }

    /**
     * giftNum of gift giftId to each of tids, all in the room: the sender pays price x number x
     * receivers (11000 when his balance is short), his riches and their charm grow by it.
     */
    private Object sendGift(BackendServer.Call call) {
        BackendState.Account sender = call.account;
        long roomId = call.number("roomId");
        int giftId = (int) call.number("giftId");
        long giftNum = call.number("giftNum");
        Object[] gift = null;
        for (Object[] g : GIFTS) {
            if ((Integer) g[0] == giftId) {
                gift = g;
            }
        }
        JsonElement tidsJson = call.body.get("tids");
        if (gift == null || giftNum <= 0 || tidsJson == null || !tidsJson.isJsonArray() || tidsJson.getAsJsonArray().size() == 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad gift");
        }
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            if (!room.members.contains(sender.uid)) {
                throw new BackendServer.ApiError(CODE_NOT_IN_ROOM, "Not in the same room");
            }
            List<BackendState.Account> receivers = new ArrayList<>();
            for (JsonElement tid : tidsJson.getAsJsonArray()) {
                BackendState.Account receiver = state.accounts.get(tid.getAsLong());
                if (receiver == null || !room.members.contains(receiver.uid)) {
                    throw new BackendServer.ApiError(CODE_NOT_IN_ROOM, "Not in the same room");
                }
                receivers.add(receiver);
            }
            long each = (Integer) gift[2] * giftNum;
            long cost = each * receivers.size();
            if (sender.balance < cost) {
                throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
            }
            sender.balance -= cost;
            add(sender.profile, "lRich", cost);
            JsonArray accepters = new JsonArray();
            for (BackendState.Account receiver : receivers) {
                add(receiver.profile, "lCharm", each);
                accepters.add(UserApi.roomUserInfo(state, receiver));
            }
            sender.giftDay = TaskApi.today();
            notify = ConfigApi.object("giftType", 0, "tSender", UserApi.roomUserInfo(state, sender),
                    "tAccepter", accepters, "iGiftId", giftId, "iGiftNum", giftNum, "iAmount", cost);
        }
        server.im.push(roomId, URI_MULTI_GIFT, notify);
        server.games.onGift(roomId, giftId, giftNum * notify.getAsJsonArray("tAccepter").size());
        return new JsonObject();
    }

    private static void add(JsonObject profile, String key, long amount) {
        profile.addProperty(key, profile.get(key).getAsLong() + amount);
    }
}
