// Stand-in for the app's backend: head frames (the headwear list the app caches, /wallet/headFrame/listConf)
// and sending them to users in a room (/room/member/equip): the sender pays, each receiver wears
// the frame, and the room gets EquipNotify (uri 5100, its chat line) and UserEquipChangeNotify
// (uri 5101) for each receiver.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class EquipApi {

    static final long URI_EQUIP = 5100;
    static final long URI_USER_EQUIP = 5101;
    /**
     * EquipType of a head frame.
     */
    static final int TYPE_HEAD = 1;
    /**
     * The head frames: id, name, price in coins for one, picture (on the static bucket).
     */
    static final Object[][] HEADS = {{1, "Gold Frame", 50, "head/gold.png"}, {2, "Rose Frame", 200, "head/rose.png"}};

    private final BackendServer server;
    private final BackendState state;

    private EquipApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        EquipApi api = new EquipApi(server);
        for (Object[] head : HEADS) {
            server.oss.put(BackendServer.STATIC_BUCKET, (String) head[3], png(0xFFE0B040), "image/png");
        }
        server.route("POST", "/room/member/equip", true, api::send);
    }

    /**
     * HeadWearEntry: every head frame with its picture's URL.
     */
    static JsonObject heads(BackendServer server) {
        JsonArray heads = new JsonArray();
        for (Object[] head : HEADS) {
            heads.add(ConfigApi.object("id", head[0], "name", head[1],
                    "gUrl", server.oss.url(BackendServer.STATIC_BUCKET, (String) head[3])));
        }
        return ConfigApi.object("heads", heads);
    }

    /**
     * equipNum of head frame equipId to each of tids, all in the room; the sender pays price x
     * number x receivers (11000 when his balance is short).
     */
    private Object send(BackendServer.Call call) {
        BackendState.Account sender = call.account;
        long roomId = call.number("roomId");
        int equipId = (int) call.number("equipId");
        long equipNum = call.number("equipNum");
        Object[] head = null;
        for (Object[] h : HEADS) {
            if ((Integer) h[0] == equipId) {
                head = h;
            }
        }
        JsonElement tidsJson = call.body.get("tids");
        if (head == null || call.number("equipType") != TYPE_HEAD || equipNum <= 0 || tidsJson == null
                || !tidsJson.isJsonArray() || tidsJson.getAsJsonArray().size() == 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad equip");
        }
        JsonObject notify;
        List<JsonObject> changes = new ArrayList<>();
        JsonObject reply;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            if (!room.members.contains(sender.uid)) {
                throw new BackendServer.ApiError(GiftApi.CODE_SENDER_NOT_IN_ROOM, "You are not in the room");
            }
            List<BackendState.Account> receivers = new ArrayList<>();
            for (JsonElement tid : tidsJson.getAsJsonArray()) {
                BackendState.Account receiver = state.accounts.get(tid.getAsLong());
                if (receiver == null || !room.members.contains(receiver.uid)) {
                    throw new BackendServer.ApiError(GiftApi.CODE_NOT_IN_ROOM, "Not in the same room");
                }
                receivers.add(receiver);
            }
            long cost = (Integer) head[2] * equipNum * receivers.size();
            if (sender.balance < cost) {
                throw new BackendServer.ApiError(GiftApi.CODE_INSUFFICIENT, "Insufficient balance");
            }
            sender.balance -= cost;
            JsonArray accepters = new JsonArray();
            JsonArray uids = new JsonArray();
            for (BackendState.Account receiver : receivers) {
                receiver.head = ConfigApi.object("id", head[0], "type", TYPE_HEAD, "name", head[1],
                        "gUrl", server.oss.url(BackendServer.STATIC_BUCKET, (String) head[3]));
                JsonObject info = UserApi.roomUserInfo(state, receiver);
                info.add("head", receiver.head);
                accepters.add(info);
                uids.add(receiver.uid);
                changes.add(ConfigApi.object("userId", receiver.uid, "info", info));
            }
            notify = ConfigApi.object("tSender", UserApi.roomUserInfo(state, sender), "tAccepter", accepters,
                    "iEquipId", equipId, "iEquipNum", equipNum, "iAmount", cost, "iEquipType", TYPE_HEAD);
            reply = ConfigApi.object("vUids", uids, "tAccepters", accepters, "tSender", notify.get("tSender"),
                    "iEquipType", TYPE_HEAD, "iEquipId", equipId, "iEquipNum", equipNum, "iAmount", cost);
        }
        server.im.push(roomId, URI_EQUIP, notify);
        for (JsonObject change : changes) {
            server.im.push(roomId, URI_USER_EQUIP, change);
        }
        return reply;
    }

    /**
     * A plain picture: a square of one colour (gold for a head frame).
     */
    static byte[] png(int argb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, argb);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
