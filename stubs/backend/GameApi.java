// Stand-in for the app's backend: the room games. PK (the square's list, launch with a gift,
// accept, the room's game, the result), the frenzy-egg lottery (hammers, draws, buying), the
// elimination roulette and the tarot seat game, with the game notifies they push (MessageDispatcher
// 120002 and 120003, RouletteComponent's and TarotComponent's uris).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

public final class GameApi {

    static final long URI_PK_GAME = 120002;
    static final long URI_PK_WIN = 120003;
    /**
     * The balance is short (PickGiftDialog offers a recharge).
     */
    static final int CODE_INSUFFICIENT = 11000;
    /**
     * The PK is no longer waiting for an accepter (the square drops it).
     */
    static final int CODE_PK_GONE = 12007;
    /**
     * Someone else accepted the PK first; the reply carries the game as it now is.
     */
    static final int CODE_PK_TAKEN = 12008;
    static final int CODE_NO_PERMISSION = 403;

    static final int PK_PKING = 1;
    static final int PK_LAUNCH = 2;
    static final int PK_ABANDON = 3;
    static final int PK_START = 4;

    /**
     * How long a launched PK waits for an accepter, and how long a PK runs, in seconds (a test
     * may shorten them).
     */
    public static volatile int pkWaitSeconds = 300;
    public static volatile int pkSeconds = 180;

    static class Pk {
        long gameId;
        int giftId;
        long price;
        int type;
        long starter;
        long accepter;
        long starterRoom;
        long accepterRoom;
        int starterAmount;
        int accepterAmount;
        int status;
        long launchedAt;
        long startedAt;
        int waitSeconds;
        int seconds;
        boolean ended;
        JsonObject result;
    }

    private final BackendServer server;
    private final BackendState state;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "backend-games");
        thread.setDaemon(true);
        return thread;
    });

    private long nextGameId = 1;
    private final Map<Long, Pk> pks = new LinkedHashMap<>();
    /**
     * Users with the PK square open (its list asked for, not left): they get the PK pushes.
     */
    private final Set<Long> squareViewers = new LinkedHashSet<>();
    private final Map<Long, Long> pkAwards = new HashMap<>();

    private GameApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static GameApi register(BackendServer server) {
        GameApi api = new GameApi(server);
        server.route("GET", "/room/game/pk/list/v2", true, api::pkList);
        server.route("POST", "/room/game/pk/start", true, api::pkStart);
        server.route("POST", "/room/game/pk/accept", true, api::pkAccept);
        server.route("GET", "/room/game/pk/info", true, api::pkInfo);
        server.route("GET", "/room/game/pk/result", true, api::pkResult);
        server.route("GET", "/room/game/pk/leave", true, api::pkLeave);
        return api;
    }

    // ------------------------------------------------------------------------------------------
    // PK

    private Object pkList(BackendServer.Call call) {
        synchronized (state) {
            squareViewers.add(call.account.uid);
            JsonArray list = new JsonArray();
            for (Pk pk : pks.values()) {
                if (!pk.ended && pk.status != PK_ABANDON) {
                    list.add(gameInfo(pk));
                }
            }
            return ConfigApi.object("pkRankConfig", pkRank(), "pkList", list);
        }
    }

    /**
     * The rank header: the three users who won the most in PKs.
     */
    private JsonObject pkRank() {
        List<Map.Entry<Long, Long>> awards = new ArrayList<>(pkAwards.entrySet());
        awards.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray users = new JsonArray();
        for (int i = 0; i < awards.size() && i < 3; i++) {
            users.add(ConfigApi.object("headPortrait", state.accounts.get(awards.get(i).getKey()).profile.get("sAvatar")));
        }
        return ConfigApi.object("name", "PK rank", "url", server.h5Url() + "/pk/rank", "users", users, "show", true);
    }

    /**
     * Launches a PK with a gift: the starter pays its price (11000 when short); type "2" lets
     * only his room's members accept. The PK waits pkWaitSeconds, then is abandoned and refunded.
     */
    private Object pkStart(BackendServer.Call call) {
        int giftId = (int) parse(call.string("giftId"), "giftId");
        int type = (int) parse(call.string("type"), "type");
        long price = giftPrice(giftId);
        Pk pk;
        synchronized (state) {
            for (Pk other : pks.values()) {
                if (!other.ended && other.status != PK_ABANDON && (other.starter == call.account.uid || other.accepter == call.account.uid)) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You are already in a PK");
                }
            }
            if (call.account.balance < price) {
                throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
            }
            call.account.balance -= price;
            pk = new Pk();
            pk.gameId = nextGameId++;
            pk.giftId = giftId;
            pk.price = price;
            pk.type = type;
            pk.starter = call.account.uid;
            pk.starterRoom = roomOf(call.account.uid);
            pk.starterAmount = 1;
            pk.status = PK_LAUNCH;
            pk.launchedAt = System.currentTimeMillis();
            pk.waitSeconds = pkWaitSeconds;
            pk.seconds = pkSeconds;
            pks.put(pk.gameId, pk);
        }
        final long gameId = pk.gameId;
        timer.schedule(() -> abandon(gameId), pk.waitSeconds, TimeUnit.SECONDS);
        pushPk(pk);
        synchronized (state) {
            return gameInfo(pk);
        }
    }

    private void abandon(long gameId) {
        Pk pk;
        synchronized (state) {
            pk = pks.get(gameId);
            if (pk == null || pk.status != PK_LAUNCH) {
                return;
            }
            pk.status = PK_ABANDON;
            state.accounts.get(pk.starter).balance += pk.price;
        }
        pushPk(pk);
    }

    /**
     * Accepts a waiting PK: 12007 when it is gone, 12008 (with the game) when it has started
     * already; the accepter pays the same gift. The PK then runs pkSeconds.
     */
    private Object pkAccept(BackendServer.Call call) {
        long gameId = parse(call.string("gameId"), "gameId");
        Pk pk;
        synchronized (state) {
            pk = pks.get(gameId);
            if (pk == null || pk.status == PK_ABANDON || pk.ended) {
                throw new BackendServer.ApiError(CODE_PK_GONE, "This PK has ended");
            }
            if (pk.status != PK_LAUNCH) {
                throw new BackendServer.ApiError(CODE_PK_TAKEN, "This PK has been accepted", gameInfo(pk));
            }
            if (pk.starter == call.account.uid) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You can't accept your own PK");
            }
            long room = roomOf(call.account.uid);
            if (pk.type == 2 && room != pk.starterRoom) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only the starter's room can accept this PK");
            }
            if (call.account.balance < pk.price) {
                throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
            }
            call.account.balance -= pk.price;
            pk.accepter = call.account.uid;
            pk.accepterRoom = room;
            pk.accepterAmount = 1;
            pk.status = PK_START;
            pk.startedAt = System.currentTimeMillis();
        }
        timer.schedule(() -> settle(gameId), pk.seconds, TimeUnit.SECONDS);
        pushPk(pk);
        synchronized (state) {
            return gameInfo(pk);
        }
    }

    /**
     * The room's running or waiting PK, null for none.
     */
    private Object pkInfo(BackendServer.Call call) {
        long roomId = call.queryLong("roomId");
        synchronized (state) {
            for (Pk pk : pks.values()) {
                if (!pk.ended && pk.status != PK_ABANDON && roomId != 0
                        && (pk.starterRoom == roomId || pk.accepterRoom == roomId)) {
                    return gameInfo(pk);
                }
            }
            return null;
        }
    }

    /**
     * The result of a PK that ran out (GameIPKWinNotify); refused while it runs.
     */
    private Object pkResult(BackendServer.Call call) {
        long gameId = call.queryLong("gameId");
        Pk pk;
        synchronized (state) {
            pk = pks.get(gameId);
            if (pk == null || pk.status == PK_LAUNCH || pk.status == PK_ABANDON) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "No result for this PK");
            }
            if (pk.ended) {
                return pk.result;
            }
            if (System.currentTimeMillis() - pk.startedAt < pk.seconds * 1000L) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The PK is still running");
            }
        }
        settle(gameId);
        synchronized (state) {
            return pk.result;
        }
    }

    private Object pkLeave(BackendServer.Call call) {
        synchronized (state) {
            squareViewers.remove(call.account.uid);
        }
        return null;
    }

    /**
     * Ends a PK: the side with more of the PK gift wins both stakes; a draw gives each his own
     * back. Both rooms and both players get the result (120003).
     */
    private void settle(long gameId) {
        Pk pk;
        synchronized (state) {
            pk = pks.get(gameId);
            if (pk == null || pk.ended || pk.accepter == 0) {
                return;
            }
            pk.ended = true;
            long winner = pk.starterAmount > pk.accepterAmount ? pk.starter
                    : pk.accepterAmount > pk.starterAmount ? pk.accepter : 0;
            long award = 0;
            if (winner == 0) {
                state.accounts.get(pk.starter).balance += pk.price;
                state.accounts.get(pk.accepter).balance += pk.price;
            } else {
                award = 2 * pk.price;
                state.accounts.get(winner).balance += award;
                pkAwards.put(winner, pkAwards.getOrDefault(winner, 0L) + award);
            }
            pk.result = ConfigApi.object("gameId", pk.gameId, "award", award);
            pk.result.add("winner", winner == 0 ? JsonNull.INSTANCE
                    : player(winner, winner == pk.starter ? pk.starterRoom : pk.accepterRoom,
                    winner == pk.starter ? pk.starterAmount : pk.accepterAmount));
        }
        Set<Long> users = new LinkedHashSet<>();
        synchronized (state) {
            users.add(pk.starter);
            users.add(pk.accepter);
            users.addAll(membersOf(pk.starterRoom));
            users.addAll(membersOf(pk.accepterRoom));
        }
        for (long uid : users) {
            server.im.pushToUser(uid, URI_PK_WIN, pk.result);
        }
    }

    /**
     * A gift sent in a room counts for the room's side of a running PK when it is the PK's gift.
     */
    void onGift(long roomId, int giftId, long count) {
        Pk changed = null;
        synchronized (state) {
            for (Pk pk : pks.values()) {
                if (pk.ended || pk.giftId != giftId || (pk.status != PK_START && pk.status != PK_PKING)) {
                    continue;
                }
                if (pk.starterRoom == roomId) {
                    pk.starterAmount += count;
                } else if (pk.accepterRoom == roomId) {
                    pk.accepterAmount += count;
                } else {
                    continue;
                }
                pk.status = PK_PKING;
                changed = pk;
            }
        }
        if (changed != null) {
            pushPk(changed);
        }
    }

    /**
     * 120002 (GameInfoNotify) to the square's viewers and to the PK's rooms.
     */
    private void pushPk(Pk pk) {
        JsonObject notify;
        Set<Long> users;
        synchronized (state) {
            notify = gameInfo(pk);
            users = new LinkedHashSet<>(squareViewers);
            users.addAll(membersOf(pk.starterRoom));
            users.addAll(membersOf(pk.accepterRoom));
        }
        for (long uid : users) {
            server.im.pushToUser(uid, URI_PK_GAME, notify);
        }
    }

    private JsonObject gameInfo(Pk pk) {
        long now = System.currentTimeMillis();
        boolean waiting = pk.status == PK_LAUNCH || pk.status == PK_ABANDON;
        long since = waiting ? pk.launchedAt : pk.startedAt;
        int total = waiting ? pk.waitSeconds : pk.seconds;
        JsonObject game = ConfigApi.object("gameId", pk.gameId, "status", pk.status, "giftId", pk.giftId,
                "playingSeconds", (int) Math.min(total, (now - since) / 1000), "gameTotalSeconds", total,
                "createTime", (int) (pk.launchedAt / 1000), "roomId", pk.starterRoom);
        game.add("starter", player(pk.starter, pk.starterRoom, pk.starterAmount));
        game.add("accepter", pk.accepter == 0 ? JsonNull.INSTANCE : player(pk.accepter, pk.accepterRoom, pk.accepterAmount));
        return game;
    }

    private JsonObject player(long uid, long roomId, int amount) {
        JsonObject p = state.accounts.get(uid).profile;
        return ConfigApi.object("uid", uid, "nickname", p.get("sNick"), "avatar", p.get("sAvatar"),
                "amount", amount, "roomId", roomId, "kitoId", p.get("iMMId"));
    }

    // ------------------------------------------------------------------------------------------
    // shared

    /**
     * The room the user is in, 0 for none.
     */
    private long roomOf(long uid) {
        synchronized (state) {
            for (BackendState.Room room : state.rooms.values()) {
                if (room.members.contains(uid)) {
                    return room.roomId;
                }
            }
        }
        return 0;
    }

    private List<Long> membersOf(long roomId) {
        BackendState.Room room = state.rooms.get(roomId);
        return room == null ? new ArrayList<Long>() : new ArrayList<>(room.members);
    }

    private static long giftPrice(int giftId) {
        for (Object[] gift : GiftApi.GIFTS) {
            if ((Integer) gift[0] == giftId) {
                return (Integer) gift[2];
            }
        }
        throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad gift");
    }

    private static long parse(String value, String name) {
        try {
            return Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad parameter " + name);
        }
    }
}
