// Stand-in for the app's backend: the gift config (a small gift list, its icons and effect files on
// the static bucket), the lucky-dip config, the backpack, sending gifts in a room (paid from the
// backpack or the sender's balance, pushed to the room as MultiGiftNotify, a costly one to every
// room as WholeServerGiftNotify) and the wallet balance.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class GiftApi {

    /**
     * Notify uri 5001, MultiGiftNotify (MessageDispatcher).
     */
    static final long URI_MULTI_GIFT = 5001;
    /**
     * Notify uri 5002, WholeServerGiftNotify: a gift worth at least WHOLE_SERVER_VALUE, to every
     * room.
     */
    static final long URI_WHOLE_SERVER_GIFT = 5002;
    static final long WHOLE_SERVER_VALUE = 1000;
    /**
     * The balance is short (GiftSendManager opens the recharge dialog).
     */
    static final int CODE_INSUFFICIENT = 11000;
    /**
     * The backpack holds too few of a gift that is not sold.
     */
    static final int CODE_COUNT_SHORT = 302;
    /**
     * The sender is not in the room.
     */
    static final int CODE_SENDER_NOT_IN_ROOM = 254;
    /**
     * A receiver is not in the room (ErrorMessages.getGiftErrorMessage).
     */
    static final int CODE_NOT_IN_ROOM = 255;
    /**
     * The gift is not offered.
     */
    static final int CODE_NO_SUCH_GIFT = 251;
    /**
     * Gift type 3: a lucky gift, each receiver wins one of its lucky-dip gifts.
     */
    static final int TYPE_LUCKY = 3;

    /**
     * The gift list: id, name, price in coins, type, effect file (on the static bucket) or null.
     */
    static final Object[][] GIFTS = {{1, "Rose", 1, 0, null}, {2, "Heart", 10, 0, null},
            {3, "Crown", 100, 0, "gift/crown.svga"}, {4, "Castle", 1000, 0, "gift/castle.svga"},
            {5, "Lucky Bag", 10, TYPE_LUCKY, "gift/luckybag.svga"}, {6, "Star", 50, 0, null},
            {7, "Scepter", 500, 0, "gift/scepter.svga"}};
    /**
     * The gifts sold in the panel, the aristocracy tab's gifts; the others come only in a backpack.
     */
    static final int[] SHOWN = {1, 2, 3, 4, 5};
    static final int[] ARISTOCRACY = {7};
    /**
     * Lucky gift id to the gifts it can give.
     */
    static final int[][] LUCKY_DIPS = {{5, 1, 2, 3}};
    static final int[] NUMBERS = {1, 10, 66, 99};
    /**
     * The mounts of the store config: their entry effect files.
     */
    static final String[] HORSES = {"horse/horse.svga"};

    private final BackendServer server;
    private final BackendState state;
    private final SecureRandom random = new SecureRandom();

    private GiftApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        GiftApi api = new GiftApi(server);
        for (Object[] gift : GIFTS) {
            server.oss.put(BackendServer.STATIC_BUCKET, iconPath(gift), EquipApi.png(Color.HSBtoRGB((Integer) gift[0] / 7f, 0.7f, 0.9f)), "image/png");
            if (gift[4] != null) {
                server.oss.put(BackendServer.STATIC_BUCKET, (String) gift[4], svga(), "application/octet-stream");
            }
        }
        for (String horse : HORSES) {
            server.oss.put(BackendServer.STATIC_BUCKET, horse, svga(), "application/octet-stream");
        }
        server.route("GET", "/config/gift/showConfig", false, call -> api.config());
        server.route("GET", "/config/gift/luckyDipGift/config/all", false, call -> luckyDips());
        server.route("GET", "/wallet/wallet/acquire", true, call -> ConfigApi.object("amount", api.balance(call)));
        server.route("GET", "/wallet/giftBackpack/my", true, api::backpack);
        server.route("POST", "/room/member/gift", true, api::sendGift);
    }

    /**
     * An SVGA 1.x file: a zip holding movie.spec, one second at 20 frames.
     */
    private static byte[] svga() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("movie.spec"));
                zip.write(("{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":750},"
                        + "\"fps\":20,\"frames\":20},\"images\":{},\"sprites\":[]}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] gift(int giftId) {
        for (Object[] gift : GIFTS) {
            if ((Integer) gift[0] == giftId) {
                return gift;
            }
        }
        return null;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    private String effectUrl(Object[] gift) {
        return gift[4] == null ? "" : server.oss.url(BackendServer.STATIC_BUCKET, (String) gift[4]);
    }

    /**
     * A gift's icon on the static bucket: a square of the gift's own colour.
     */
    private static String iconPath(Object[] gift) {
        return "gift/" + gift[0] + ".png";
    }

    private JsonObject giftJson(Object[] gift) {
        return ConfigApi.object("gid", gift[0], "giftName", gift[1], "money", gift[2], "type", gift[3],
                "gUrl", server.oss.url(BackendServer.STATIC_BUCKET, iconPath(gift)), "bUrl", "", "dUrl", "", "tUrl", effectUrl(gift));
    }

    /**
     * GiftConfig: the gifts, the ids shown in the panel and in the aristocracy tab, the numbers.
     */
    JsonObject config() {
        JsonArray gifts = new JsonArray();
        for (Object[] gift : GIFTS) {
            gifts.add(giftJson(gift));
        }
        JsonArray show = new JsonArray();
        for (int id : SHOWN) {
            show.add(id);
        }
        JsonArray aristocracy = new JsonArray();
        for (int id : ARISTOCRACY) {
            aristocracy.add(id);
        }
        JsonArray numbers = new JsonArray();
        for (int number : NUMBERS) {
            numbers.add(ConfigApi.object("number", number, "numName", String.valueOf(number)));
        }
        return ConfigApi.object("version", "2", "numList", numbers, "giftList", gifts, "showList", show,
                "aristocracyGiftList", aristocracy, "grade", new JsonArray());
    }

    /**
     * StoreConfig.horseList: each mount's effect file.
     */
    static JsonArray horses(BackendServer server) {
        JsonArray horses = new JsonArray();
        for (String horse : HORSES) {
            horses.add(ConfigApi.object("effectUrl", server.oss.url(BackendServer.STATIC_BUCKET, horse)));
        }
        return horses;
    }

    /**
     * List of {lucky gift id: [gift ids it gives]}.
     */
    private static JsonArray luckyDips() {
        JsonArray configs = new JsonArray();
        for (int[] dip : LUCKY_DIPS) {
            JsonArray ids = new JsonArray();
            for (int i = 1; i < dip.length; i++) {
                ids.add(dip[i]);
            }
            JsonObject config = new JsonObject();
            config.add(String.valueOf(dip[0]), ids);
            configs.add(config);
        }
        return configs;
    }

    private long balance(BackendServer.Call call) {
        synchronized (state) {
            return call.account.balance;
        }
    }

    /**
     * GiftCountList: a row {giftId, cnt} for each gift the user holds, and those gifts.
     */
    private Object backpack(BackendServer.Call call) {
        JsonArray rows = new JsonArray();
        JsonArray gifts = new JsonArray();
        synchronized (state) {
            for (Map.Entry<Integer, Long> entry : call.account.backpack.entrySet()) {
                if (entry.getValue() > 0) {
                    rows.add(ConfigApi.object("giftId", entry.getKey(), "cnt", entry.getValue()));
                    gifts.add(giftJson(gift(entry.getKey())));
                }
            }
        }
        return ConfigApi.object("rows", rows, "giftList", gifts);
    }

    /**
     * giftNum of gift giftId to each of tids, all in the room. The backpack pays when it holds
     * them all; else the sender pays price x number x receivers from his balance (11000 when it is
     * short; 302 for a gift that is not sold). His riches, their charm and like value in the room
     * grow by the gifts' value. A lucky gift gives each receiver one of its lucky-dip gifts.
     */
    private Object sendGift(BackendServer.Call call) {
        BackendState.Account sender = call.account;
        long roomId = call.number("roomId");
        int giftId = (int) call.number("giftId");
        long giftNum = call.number("giftNum");
        Object[] gift = gift(giftId);
        if (gift == null) {
            throw new BackendServer.ApiError(CODE_NO_SUCH_GIFT, "This gift is not available");
        }
        JsonElement tidsJson = call.body.get("tids");
        if (giftNum <= 0 || tidsJson == null || !tidsJson.isJsonArray() || tidsJson.getAsJsonArray().size() == 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad gift");
        }
        JsonObject notify;
        JsonObject levels;
        List<Long> wholeServer = new ArrayList<>();
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            if (!room.members.contains(sender.uid)) {
                throw new BackendServer.ApiError(CODE_SENDER_NOT_IN_ROOM, "You are not in the room");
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
            long count = giftNum * receivers.size();
            Long held = sender.backpack.get(giftId);
            long cost = 0;
            if (held != null && held >= count) {
                sender.backpack.put(giftId, held - count);
            } else if (!contains(SHOWN, giftId) && !contains(ARISTOCRACY, giftId)) {
                throw new BackendServer.ApiError(CODE_COUNT_SHORT, "Not enough of this gift");
            } else {
                cost = each * receivers.size();
                if (sender.balance < cost) {
                    throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
                }
                sender.balance -= cost;
            }
            add(sender.profile, "lRich", each * receivers.size());
            JsonArray accepters = new JsonArray();
            JsonArray luckyGifts = new JsonArray();
            for (BackendState.Account receiver : receivers) {
                add(receiver.profile, "lCharm", each);
                Long received = receiver.receivedGifts.get(giftId);
                receiver.receivedGifts.put(giftId, (received == null ? 0 : received) + giftNum);
                Long like = room.likeValues.get(receiver.uid);
                like = (like == null ? 0 : like) + each;
                room.likeValues.put(receiver.uid, like);
                JsonObject accepter = UserApi.roomUserInfo(state, receiver);
                accepter.addProperty("likeValue", like);
                accepters.add(accepter);
                if ((Integer) gift[3] == TYPE_LUCKY) {
                    luckyGifts.add(ConfigApi.object("uid", receiver.uid, "giftId", luckyDip(giftId), "giftNum", giftNum));
                }
            }
            sender.giftDay = TaskApi.today();
            levels = Levels.afterGift(state, roomId, sender, receivers);
            notify = ConfigApi.object("giftType", gift[3], "tSender", UserApi.roomUserInfo(state, sender),
                    "tAccepter", accepters, "iGiftId", giftId, "iGiftNum", giftNum, "iAmount", cost);
            if ((Integer) gift[3] == TYPE_LUCKY) {
                notify.add("luckyGifts", luckyGifts);
            }
            if (each * receivers.size() >= WHOLE_SERVER_VALUE) {
                for (BackendState.Room r : state.rooms.values()) {
                    if (!r.members.isEmpty()) {
                        wholeServer.add(r.roomId);
                    }
                }
            }
        }
        server.im.push(roomId, URI_MULTI_GIFT, notify);
        if (levels != null) {
            server.im.push(roomId, Levels.URI_LEVEL_UPDATE, levels);
        }
        for (long id : wholeServer) {
            server.im.push(id, URI_WHOLE_SERVER_GIFT, ConfigApi.object("lRoomId", roomId, "tSender", notify.get("tSender"),
                    "tAccepter", notify.get("tAccepter"), "iGiftId", giftId));
        }
        server.games.onGift(giftId, giftNum, tidsJson.getAsJsonArray());
        return new JsonObject();
    }

    /**
     * One of the gifts the lucky gift gives, at random.
     */
    private int luckyDip(int luckyGiftId) {
        for (int[] dip : LUCKY_DIPS) {
            if (dip[0] == luckyGiftId) {
                return dip[1 + random.nextInt(dip.length - 1)];
            }
        }
        return luckyGiftId;
    }

    private static void add(JsonObject profile, String key, long amount) {
        profile.addProperty(key, profile.get(key).getAsLong() + amount);
    }
}
