// Stand-in for the app's backend: the room's expressions and emoji games (dice): a seated user or
// the owner sends one, the server draws the game's random number and pushes GameSingleRandNotify
// (1200) to the room; a game's result is kept in the room's chat history (eType 4).
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class EmojiGameApi {

    static final long URI_SINGLE_RAND = 1200;
    /**
     * The sender is neither on a seat nor the owner (GiftSendManager: "no one in the seat").
     */
    static final int CODE_NOT_ON_SEAT = 119;
    /**
     * EGameType codes: 0 a plain expression (no random number), 1 the dice (1 to 6).
     */
    static final int GAME_NONE = 0;
    static final int GAME_DICE = 1;
    /**
     * MessageNotice eType of an expression line: its content is {emojiId, randNum}.
     */
    static final int MESSAGE_EXPRESSION = 4;

    private final BackendServer server;
    private final BackendState state;
    private final Random random = new Random();

    private EmojiGameApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        EmojiGameApi api = new EmojiGameApi(server);
        server.route("POST", "/room/games/singleRand", true, api::singleRand);
    }

    /**
     * GetGameSingleRandReq (roomId, type, emojiId) → GetGameSingleRandRsp; the room gets
     * GameSingleRandNotify with the sender and the random number (0 for a plain expression).
     */
    private Object singleRand(BackendServer.Call call) {
        BackendState.Account account = call.account;
        long roomId = call.number("roomId");
        int type = (int) call.number("type");
        int emojiId = (int) call.number("emojiId");
        int randNum;
        if (type == GAME_NONE) {
            randNum = 0;
        } else if (type == GAME_DICE) {
            randNum = 1 + random.nextInt(6);
        } else {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Unknown game");
        }
        JsonObject notify;
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            boolean seated = false;
            for (long seat : room.seats) {
                seated |= seat == account.uid;
            }
            if (!seated && room.ownerUid != account.uid) {
                throw new BackendServer.ApiError(CODE_NOT_ON_SEAT, "No one in the seat");
            }
            notify = ConfigApi.object("tOPerator", UserApi.roomUserInfo(state, account), "iEmojiId", emojiId,
                    "iRandNum", randNum);
            if (type != GAME_NONE) {
                JsonObject p = account.profile;
                room.messages.add(ConfigApi.object("userId", account.uid, "nick", p.get("sNick"), "avatar", p.get("sAvatar"),
                        "richLevel", p.get("iRichLevel"), "charmLevel", p.get("iCharmLevel"), "type", MESSAGE_EXPRESSION,
                        "content", ConfigApi.object("emojiId", emojiId, "randNum", randNum).toString()));
                if (room.messages.size() > RoomApi.HISTORY_SIZE) {
                    room.messages.remove(0);
                }
            }
        }
        server.im.push(roomId, URI_SINGLE_RAND, notify);
        return new JsonObject();
    }
}
