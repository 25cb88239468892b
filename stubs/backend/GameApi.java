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
        server.route("GET", "/room/base/game/config", true, call -> ConfigApi.object("rouletteType", 1,
                "lotteryEnabled", 1, "hasLuckyBox", 0, "tarotConfig", 1));
        server.route("GET", "/room/game/lottery/info", true, api::lotteryInfo);
        server.route("POST", "/room/game/lottery/draw", true, api::lotteryDraw);
        server.route("POST", "/room/game/lottery/buy", true, api::lotteryBuy);
        server.route("GET", "/room/game/roulette/info", true, api::rouletteInfo);
        server.route("POST", "/room/game/roulette/create", true, api::rouletteCreate);
        server.route("POST", "/room/game/roulette/join", true, api::rouletteJoin);
        server.route("POST", "/room/game/roulette/exit", true, api::rouletteExit);
        server.route("POST", "/room/game/roulette/start", true, api::rouletteStart);
        server.route("POST", "/room/game/roulette/close", true, api::rouletteClose);
        server.route("POST", "/room/game/roulette/ticket/buy", true, api::rouletteBuyTickets);
        server.route("GET", "/room/game/roulette/records", true, call -> api.records(api.rouletteRecords, call));
        server.route("GET", "/room/game/tarot/info", true, api::tarotInfo);
        server.route("POST", "/room/game/tarot/create", true, api::tarotCreate);
        server.route("POST", "/room/game/tarot/seat/join", true, api::tarotJoin);
        server.route("POST", "/room/game/tarot/seat/quit", true, api::tarotQuit);
        server.route("POST", "/room/game/tarot/start", true, api::tarotStart);
        server.route("POST", "/room/game/tarot/end", true, api::tarotEnd);
        server.route("GET", "/room/game/tarot/records", true, call -> api.records(api.tarotRecords, call));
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
            pk.seconds = pkSeconds;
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
     * A gift counts for a running PK when it is the PK's gift: giftNum for the side of each of its
     * receivers who plays in the PK.
     */
    void onGift(int giftId, long giftNum, JsonArray receivers) {
        Pk changed = null;
        synchronized (state) {
            for (Pk pk : pks.values()) {
                if (pk.ended || pk.giftId != giftId || (pk.status != PK_START && pk.status != PK_PKING)) {
                    continue;
                }
                for (JsonElement receiver : receivers) {
                    if (receiver.getAsLong() == pk.starter) {
                        pk.starterAmount += giftNum;
                    } else if (receiver.getAsLong() == pk.accepter) {
                        pk.accepterAmount += giftNum;
                    } else {
                        continue;
                    }
                    pk.status = PK_PKING;
                    changed = pk;
                }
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
    // frenzy-egg lottery

    /**
     * The price of one hammer in coins, and the prize pool: gift id and how many of it.
     */
    static final long HAMMER_PRICE = 10;
    static final int[][] EGG_PRIZES = {{1, 1}, {1, 5}, {2, 1}, {2, 3}, {3, 1}, {4, 1}};

    private final Map<Long, Integer> hammers = new HashMap<>();
    private final Map<Long, Long> luckyBags = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    private Object lotteryInfo(BackendServer.Call call) {
        synchronized (state) {
            JsonArray pool = new JsonArray();
            for (int[] prize : EGG_PRIZES) {
                pool.add(eggPrize(prize));
            }
            return hummer(call.account, pool, 0);
        }
    }

    /**
     * Spends count hammers (1 or 10; refused when short): one prize of the pool each, put in the
     * backpack, and a lucky bag each.
     */
    private Object lotteryDraw(BackendServer.Call call) {
        int count = (int) parse(call.string("count"), "count");
        if (count != 1 && count != 10) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad parameter count");
        }
        synchronized (state) {
            long uid = call.account.uid;
            int owned = hammers.getOrDefault(uid, 0);
            if (owned < count) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Not enough hammers");
            }
            hammers.put(uid, owned - count);
            luckyBags.put(uid, luckyBags.getOrDefault(uid, 0L) + count);
            JsonArray won = new JsonArray();
            for (int i = 0; i < count; i++) {
                int[] prize = EGG_PRIZES[random.nextInt(EGG_PRIZES.length)];
                call.account.backpack.put(prize[0], call.account.backpack.getOrDefault(prize[0], 0L) + prize[1]);
                won.add(eggPrize(prize));
            }
            return hummer(call.account, won, 0);
        }
    }

    /**
     * Buys count hammers from the balance (11000 when short).
     */
    private Object lotteryBuy(BackendServer.Call call) {
        int count = (int) parse(call.string("count"), "count");
        if (count <= 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad parameter count");
        }
        synchronized (state) {
            if (call.account.balance < count * HAMMER_PRICE) {
                throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
            }
            call.account.balance -= count * HAMMER_PRICE;
            hammers.put(call.account.uid, hammers.getOrDefault(call.account.uid, 0) + count);
            return ConfigApi.object("hammer", hammers.get(call.account.uid), "mcoin", call.account.balance);
        }
    }

    private JsonObject hummer(BackendState.Account account, JsonArray gifts, long luckyCoin) {
        JsonObject hummer = ConfigApi.object("hammer", hammers.getOrDefault(account.uid, 0),
                "luckyBag", luckyBags.getOrDefault(account.uid, 0L), "luckyCoin", luckyCoin, "mcoin", account.balance);
        hummer.add("gifts", gifts);
        hummer.add("activity", JsonNull.INSTANCE);
        return hummer;
    }

    private JsonObject eggPrize(int[] prize) {
        return ConfigApi.object("isFixedReward", false, "giftImg", server.baseUrl() + "/gift/" + prize[0] + ".png",
                "num", prize[1]);
    }

    // ------------------------------------------------------------------------------------------
    // roulette and tarot: a room's elimination game

    static final long URI_ROULETTE_STATE = 120010;
    static final long URI_ROULETTE_ROUND = 120011;
    static final long URI_ROULETTE_USERS = 120012;
    static final long URI_TAROT_STATE = 120013;
    static final long URI_TAROT_ROUND = 120014;
    static final long URI_TAROT_USERS = 120015;
    /**
     * Not enough tickets to join (with the game info), not enough coins for tickets.
     */
    static final int CODE_NOT_ENOUGH_TICKETS = 10008;
    static final int CODE_NOT_ENOUGH_GOLD = 10009;
    static final long TICKET_PRICE = 10;
    static final int ROULETTE_TICKETS = 1;
    static final int MAX_PLAYERS = 8;
    /**
     * The gift a tarot winner's prize pack holds one of for each player knocked out; the pack goes
     * to his backpack.
     */
    static final int TAROT_PRIZE = 3;
    /**
     * Seconds between two elimination rounds (a test may shorten it), and the spin time a round
     * asks for.
     */
    public static volatile int roundSeconds = 8;
    static final int SPIN_SECONDS = 5;

    static class RoomGame {
        long gameId;
        long roomId;
        boolean enabled;
        int state;
        int type;
        /**
         * Players by uid in the order they came, with their seat (tarot) and whether still in.
         */
        final Map<Long, Integer> seats = new LinkedHashMap<>();
        final Set<Long> out = new LinkedHashSet<>();
        final List<Long> losers = new ArrayList<>();
        int round;
    }

    private final Map<Long, RoomGame> roulettes = new HashMap<>();
    private final Map<Long, RoomGame> tarots = new HashMap<>();
    private final Map<Long, Integer> tickets = new HashMap<>();
    private final Map<Long, List<JsonObject>> rouletteRecords = new HashMap<>();
    private final Map<Long, List<JsonObject>> tarotRecords = new HashMap<>();

    private BackendState.Room ownRoom(BackendServer.Call call) {
        long roomId = parse(call.string("roomId"), "roomId");
        BackendState.Room room = state.rooms.get(roomId);
        if (room == null) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
        }
        if (room.ownerUid != call.account.uid) {
            throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only the room owner can do this");
        }
        return room;
    }

    /**
     * The room's open or running game with this id, for a member of the room.
     */
    private RoomGame game(Map<Long, RoomGame> games, BackendServer.Call call) {
        long roomId = parse(call.string("roomId"), "roomId");
        RoomGame game = games.get(roomId);
        if (game == null || !game.enabled || game.gameId != parse(call.string("gameId"), "gameId")) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "The game is over");
        }
        BackendState.Room room = state.rooms.get(roomId);
        if (room == null || !room.members.contains(call.account.uid)) {
            throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You are not in this room");
        }
        return game;
    }

    private RoomGame newGame(Map<Long, RoomGame> games, long roomId, int type) {
        RoomGame old = games.get(roomId);
        if (old != null && old.enabled && old.state != 3) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "A game is already open");
        }
        RoomGame game = new RoomGame();
        game.gameId = nextGameId++;
        game.roomId = roomId;
        game.enabled = true;
        game.state = 1;
        game.type = type;
        games.put(roomId, game);
        return game;
    }

    private JsonArray players(RoomGame game, boolean withSeats) {
        JsonArray players = new JsonArray();
        for (Map.Entry<Long, Integer> seat : game.seats.entrySet()) {
            JsonObject p = state.accounts.get(seat.getKey()).profile;
            JsonObject player = ConfigApi.object("uid", seat.getKey(), "nickname", p.get("sNick"), "avatar", p.get("sAvatar"));
            if (withSeats) {
                player.addProperty("seat", seat.getValue());
                player.addProperty("alive", !game.out.contains(seat.getKey()));
            }
            players.add(player);
        }
        return players;
    }

    private JsonArray playersOf(RoomGame game, List<Long> uids, boolean withSeats) {
        JsonArray all = players(game, withSeats);
        JsonArray some = new JsonArray();
        for (long uid : uids) {
            for (JsonElement player : all) {
                if (player.getAsJsonObject().get("uid").getAsLong() == uid) {
                    some.add(player);
                }
            }
        }
        return some;
    }

    private void record(Map<Long, List<JsonObject>> records, long uid, JsonObject line) {
        line.addProperty("createTime", System.currentTimeMillis() / 1000);
        records.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, line);
    }

    private Object records(Map<Long, List<JsonObject>> records, BackendServer.Call call) {
        synchronized (state) {
            List<JsonObject> lines = records.get(call.account.uid);
            return lines == null ? new JsonArray() : BackendServer.GSON.toJsonTree(lines);
        }
    }

    private void pushRoom(long roomId, long uri, JsonObject notify) {
        server.im.push(roomId, uri, notify);
    }

    /**
     * Plays a started game: a round every roundSeconds knocks one player still in out, until one
     * is left; each round is pushed to the room, and the last one ends the game.
     */
    private void scheduleRound(Map<Long, RoomGame> games, long roomId, long gameId) {
        timer.schedule(() -> playRound(games, roomId, gameId), roundSeconds, TimeUnit.SECONDS);
    }

    private void playRound(Map<Long, RoomGame> games, long roomId, long gameId) {
        JsonObject notify;
        boolean over;
        boolean roulette = games == roulettes;
        synchronized (state) {
            RoomGame game = games.get(roomId);
            if (game == null || game.gameId != gameId || game.state != 2 || !game.enabled) {
                return;
            }
            List<Long> alive = new ArrayList<>(game.seats.keySet());
            alive.removeAll(game.out);
            long loser = alive.get(random.nextInt(alive.size()));
            game.out.add(loser);
            game.losers.add(loser);
            alive.remove(loser);
            game.round++;
            over = alive.size() <= 1;
            notify = ConfigApi.object("gameId", gameId, "roomId", roomId, "round", game.round);
            if (roulette) {
                notify.addProperty("maxAnimation", SPIN_SECONDS);
                notify.add("losers", playersOf(game, java.util.Collections.singletonList(loser), false));
            } else {
                notify.add("players", playersOf(game, alive, true));
                notify.add("losers", playersOf(game, game.losers, true));
            }
            if (over) {
                game.state = 3;
                game.enabled = false;
                long winner = alive.get(0);
                if (!roulette) {
                    Object[] gift = GiftApi.gift(TAROT_PRIZE);
                    JsonArray pack = new JsonArray();
                    for (int i = 0; i < game.losers.size(); i++) {
                        pack.add(ConfigApi.object("url", server.baseUrl() + "/gift/" + TAROT_PRIZE + ".png", "giftName", gift[1], "price", gift[2]));
                    }
                    notify.getAsJsonArray("players").get(0).getAsJsonObject().add("gifts", pack);
                    Map<Integer, Long> backpack = state.accounts.get(winner).backpack;
                    backpack.put(TAROT_PRIZE, backpack.getOrDefault(TAROT_PRIZE, 0L) + game.losers.size());
                }
                long prize = roulette ? game.seats.size() * ROULETTE_TICKETS * TICKET_PRICE : 0;
                state.accounts.get(winner).balance += prize;
                for (long uid : game.seats.keySet()) {
                    String message = uid == winner ? (roulette ? "Won the roulette: " + prize + " coins" : "Won the tarot game")
                            : "Knocked out in round " + (game.losers.indexOf(uid) + 1);
                    JsonObject line = ConfigApi.object("message", message);
                    if (!roulette) {
                        line.addProperty("result", uid == winner ? 1 : 0);
                    }
                    record(roulette ? rouletteRecords : tarotRecords, uid, line);
                }
            }
        }
        pushRoom(roomId, roulette ? URI_ROULETTE_ROUND : URI_TAROT_ROUND, notify);
        if (!over) {
            scheduleRound(games, roomId, gameId);
        }
    }

    // roulette

    private JsonObject rouletteJson(RoomGame game, long roomId, long uid) {
        JsonObject info = ConfigApi.object("gameId", game == null ? 0 : game.gameId, "roomId", roomId,
                "enabled", game != null && game.enabled, "state", game == null ? 0 : game.state,
                "priceAmount", game == null ? 0 : game.seats.size() * ROULETTE_TICKETS * TICKET_PRICE,
                "ticket", ROULETTE_TICKETS, "ticketNum", ROULETTE_TICKETS, "maxPlayer", MAX_PLAYERS,
                "userTicketAmount", tickets.getOrDefault(uid, 0), "ticketPrice", TICKET_PRICE);
        info.add("players", game == null ? new JsonArray() : players(game, false));
        return info;
    }

    private Object rouletteInfo(BackendServer.Call call) {
        long roomId = call.queryLong("roomId");
        synchronized (state) {
            return rouletteJson(roulettes.get(roomId), roomId, call.account.uid);
        }
    }

    private Object rouletteCreate(BackendServer.Call call) {
        JsonObject info;
        JsonObject notify;
        long roomId;
        synchronized (state) {
            roomId = ownRoom(call).roomId;
            RoomGame game = newGame(roulettes, roomId, 0);
            info = rouletteJson(game, roomId, call.account.uid);
            notify = rouletteState(game);
        }
        pushRoom(roomId, URI_ROULETTE_STATE, notify);
        return info;
    }

    private JsonObject rouletteState(RoomGame game) {
        JsonObject notify = ConfigApi.object("state", game.enabled ? game.state : 0, "gameId", game.gameId, "roomId", game.roomId,
                "priceAmount", game.seats.size() * ROULETTE_TICKETS * TICKET_PRICE, "ticket", ROULETTE_TICKETS,
                "ticketNum", ROULETTE_TICKETS, "maxPlayer", MAX_PLAYERS);
        notify.add("players", players(game, false));
        return notify;
    }

    private JsonObject rouletteUsers(RoomGame game) {
        JsonObject notify = ConfigApi.object("gameId", game.gameId, "roomId", game.roomId,
                "priceAmount", game.seats.size() * ROULETTE_TICKETS * TICKET_PRICE, "maxPlayer", MAX_PLAYERS);
        notify.add("players", players(game, false));
        return notify;
    }

    /**
     * Joins the open game for ROULETTE_TICKETS tickets (10008 with the game when the user holds
     * fewer).
     */
    private Object rouletteJoin(BackendServer.Call call) {
        JsonObject info;
        JsonObject notify;
        RoomGame game;
        synchronized (state) {
            game = game(roulettes, call);
            long uid = call.account.uid;
            if (game.state != 1 || game.seats.containsKey(uid) || game.seats.size() >= MAX_PLAYERS) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You can't join this game now");
            }
            int held = tickets.getOrDefault(uid, 0);
            if (held < ROULETTE_TICKETS) {
                throw new BackendServer.ApiError(CODE_NOT_ENOUGH_TICKETS, "Not enough tickets",
                        rouletteJson(game, game.roomId, uid));
            }
            tickets.put(uid, held - ROULETTE_TICKETS);
            game.seats.put(uid, game.seats.size());
            info = rouletteJson(game, game.roomId, uid);
            notify = rouletteUsers(game);
        }
        pushRoom(game.roomId, URI_ROULETTE_USERS, notify);
        return info;
    }

    private Object rouletteExit(BackendServer.Call call) {
        JsonObject info;
        JsonObject notify;
        RoomGame game;
        synchronized (state) {
            game = game(roulettes, call);
            long uid = call.account.uid;
            if (game.state != 1 || !game.seats.containsKey(uid)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "You are not in this game");
            }
            game.seats.remove(uid);
            tickets.put(uid, tickets.getOrDefault(uid, 0) + ROULETTE_TICKETS);
            info = rouletteJson(game, game.roomId, uid);
            notify = rouletteUsers(game);
        }
        pushRoom(game.roomId, URI_ROULETTE_USERS, notify);
        return info;
    }

    private Object rouletteStart(BackendServer.Call call) {
        RoomGame game;
        synchronized (state) {
            ownRoom(call);
            game = game(roulettes, call);
            if (game.state != 1 || game.seats.size() < 2) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "At least 2 players are needed");
            }
            game.state = 2;
        }
        scheduleRound(roulettes, game.roomId, game.gameId);
        return "";
    }

    /**
     * The owner closes the game; the players of a game not started get their tickets back.
     */
    private Object rouletteClose(BackendServer.Call call) {
        RoomGame game;
        JsonObject notify;
        synchronized (state) {
            ownRoom(call);
            game = game(roulettes, call);
            if (game.state == 1) {
                for (long uid : game.seats.keySet()) {
                    tickets.put(uid, tickets.getOrDefault(uid, 0) + ROULETTE_TICKETS);
                }
            }
            game.enabled = false;
            notify = rouletteState(game);
        }
        pushRoom(game.roomId, URI_ROULETTE_STATE, notify);
        return "";
    }

    private Object rouletteBuyTickets(BackendServer.Call call) {
        int num = (int) parse(call.string("num"), "num");
        if (num <= 0) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad parameter num");
        }
        synchronized (state) {
            if (call.account.balance < num * TICKET_PRICE) {
                throw new BackendServer.ApiError(CODE_NOT_ENOUGH_GOLD, "Insufficient balance");
            }
            call.account.balance -= num * TICKET_PRICE;
            tickets.put(call.account.uid, tickets.getOrDefault(call.account.uid, 0) + num);
            return "";
        }
    }

    // tarot

    private JsonObject tarotJson(RoomGame game, long roomId) {
        JsonObject info = ConfigApi.object("gameId", game == null ? 0 : game.gameId, "roomId", roomId,
                "rouletteEnable", game != null && game.enabled, "state", game == null ? 0 : game.state,
                "maxPlayer", MAX_PLAYERS);
        info.add("players", game == null ? new JsonArray() : players(game, true));
        return info;
    }

    private JsonObject tarotUsers(RoomGame game) {
        JsonObject notify = ConfigApi.object("gameId", game.gameId, "roomId", game.roomId, "maxPlayer", MAX_PLAYERS);
        notify.add("players", players(game, true));
        return notify;
    }

    private Object tarotInfo(BackendServer.Call call) {
        long roomId = call.queryLong("roomId");
        synchronized (state) {
            return tarotJson(tarots.get(roomId), roomId);
        }
    }

    private Object tarotCreate(BackendServer.Call call) {
        JsonObject info;
        JsonObject notify;
        long roomId;
        synchronized (state) {
            roomId = ownRoom(call).roomId;
            RoomGame game = newGame(tarots, roomId, (int) parse(call.string("type"), "type"));
            info = tarotJson(game, roomId);
            notify = ConfigApi.object("state", 1, "gameId", game.gameId, "roomId", roomId, "maxPlayer", MAX_PLAYERS);
            notify.add("players", players(game, true));
        }
        pushRoom(roomId, URI_TAROT_STATE, notify);
        return info;
    }

    /**
     * Takes a free seat (0..MAX_PLAYERS-1) of the open game; a seated user moves.
     */
    private Object tarotJoin(BackendServer.Call call) {
        int seat = (int) parse(call.string("seat"), "seat");
        JsonObject info;
        JsonObject notify;
        RoomGame game;
        synchronized (state) {
            game = game(tarots, call);
            if (game.state != 1) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The seats are locked");
            }
            if (seat < 0 || seat >= MAX_PLAYERS || game.seats.containsValue(seat)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This seat is taken");
            }
            game.seats.put(call.account.uid, seat);
            info = tarotJson(game, game.roomId);
            notify = tarotUsers(game);
        }
        pushRoom(game.roomId, URI_TAROT_USERS, notify);
        return info;
    }

    private Object tarotQuit(BackendServer.Call call) {
        int seat = (int) parse(call.string("seat"), "seat");
        JsonObject info;
        JsonObject notify;
        RoomGame game;
        synchronized (state) {
            game = game(tarots, call);
            Integer own = game.seats.get(call.account.uid);
            if (game.state != 1 || own == null || own != seat) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This is not your seat");
            }
            game.seats.remove(call.account.uid);
            info = tarotJson(game, game.roomId);
            notify = tarotUsers(game);
        }
        pushRoom(game.roomId, URI_TAROT_USERS, notify);
        return info;
    }

    private Object tarotStart(BackendServer.Call call) {
        RoomGame game;
        synchronized (state) {
            ownRoom(call);
            game = game(tarots, call);
            if (game.state != 1 || game.seats.size() < 2) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "At least 2 players are needed");
            }
            game.state = 2;
        }
        scheduleRound(tarots, game.roomId, game.gameId);
        return "";
    }

    private Object tarotEnd(BackendServer.Call call) {
        RoomGame game;
        JsonObject notify;
        synchronized (state) {
            ownRoom(call);
            game = game(tarots, call);
            game.enabled = false;
            notify = ConfigApi.object("state", 0, "gameId", game.gameId, "roomId", game.roomId, "maxPlayer", MAX_PLAYERS);
            notify.add("players", players(game, true));
        }
        pushRoom(game.roomId, URI_TAROT_STATE, notify);
        return "";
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
