// Stand-in for the app's backend: the cumulative recharge rewards (TotalRechargeDialog): reward
// tiers by the coins recharged in all, each drawn once, its reward's coins credited to the wallet.
package backend;

import com.google.gson.JsonArray;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class RechargeRewardApi {

    /**
     * The tiers: configId, coins to recharge in all, and the reward (rewardType, name, num, coins).
     */
    static final Object[][] TIERS = {
            {1L, 100L, 1, "Rose", 5, 5},
            {2L, 1000L, 2, "Headwear", 7, 50},
            {3L, 10000L, 4, "Mount", 30, 500}};

    private final BackendState state;

    private RechargeRewardApi(BackendServer server) {
        this.state = server.state;
    }

    static void register(BackendServer server) {
        RechargeRewardApi api = new RechargeRewardApi(server);
        server.route("GET", "/wallet/recharge/cumulate/list", true, api::list);
        server.route("POST", "/wallet/recharge/cumulate/draw", true, api::draw);
        server.route("GET", "/room/base/common/config", true, api::roomConfig);
    }

    /**
     * RoomConfig: the cumulative recharge rewards run (the room shows their entry), no first
     * recharge packs; the caller's mute, if any.
     */
    private Object roomConfig(BackendServer.Call call) {
        synchronized (state) {
            long silentUntil = call.account.profile.get("silentTime").getAsLong();
            return ConfigApi.object("cumulateRecharge", true, "firstRecharge", false,
                    "firstRechargeBagConfigList", new JsonArray(),
                    "userSilent", ConfigApi.object("silentAt", silentUntil));
        }
    }

    /**
     * TotalRecharge: the coins recharged and each tier with its progress.
     */
    private Object list(BackendServer.Call call) {
        BackendState.Account account = call.account;
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Object[] tier : TIERS) {
                long configId = (Long) tier[0];
                long amount = (Long) tier[1];
                boolean drawn = account.drawnRechargeTiers.contains(configId);
                JsonArray rewards = new JsonArray();
                rewards.add(ConfigApi.object("rewardId", configId, "rewardType", tier[2], "rewardName", tier[3],
                        "num", tier[4], "amount", tier[5], "img", ""));
                list.add(ConfigApi.object("configId", configId, "amount", amount,
                        "alreadyAmount", Math.min(account.recharged, amount),
                        "canDraw", !drawn && account.recharged >= amount, "hasDraw", drawn, "rewardList", rewards));
            }
            return ConfigApi.object("cumulateAmount", account.recharged, "list", list);
        }
    }

    /**
     * Draws a reached tier once: its reward's coins go to the wallet.
     */
    private Object draw(BackendServer.Call call) {
        BackendState.Account account = call.account;
        long configId = call.number("configId");
        synchronized (state) {
            for (Object[] tier : TIERS) {
                if ((Long) tier[0] != configId) {
                    continue;
                }
                if (account.drawnRechargeTiers.contains(configId)) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Already drawn");
                }
                if (account.recharged < (Long) tier[1]) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Recharge more to draw");
                }
                account.drawnRechargeTiers.add(configId);
                account.balance += (Integer) tier[5];
                return "";
            }
        }
        throw new BackendServer.ApiError(CODE_NOT_FOUND, "No such reward");
    }
}
