// Stand-in for the app's backend: the me tab's and settings' endpoints (the user's switches,
// feedback, the wallet's products and orders, the client error reports, the version check).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import static backend.BackendServer.CODE_BAD_REQUEST;

final class MeApi {

    /**
     * The coin products on sale: productId, the store's product id, the price in US cents and the
     * coins it buys.
     */
    private static final Object[][] PRODUCTS = {
            {1L, "coins_600", 99, 600L},
            {2L, "coins_3000", 499, 3000L},
            {3L, "coins_6000", 999, 6000L},
    };

    private final BackendState state;
    /**
     * The coins for rating the app, once a user.
     */
    static final long GRADE_REWARD = 100;

    /**
     * Paid orders: the store's order id to the app order id, so that a purchase pays once.
     */
    private final Map<String, String> orders = new HashMap<>();

    private MeApi(BackendServer server) {
        this.state = server.state;
    }

    static void register(BackendServer server) {
        final MeApi api = new MeApi(server);
        server.route("GET", "/user/config/my", true, api::userConfig);
        server.route("POST", "/user/config/update", true, api::updateUserConfig);
        // A banned user sends feedback from the login screen, so no session is needed.
        server.route("POST", "/support/feedback/submit", false, api::feedback);
        // A client error report (type, msg, uid, appVersion, model, os, logFileUrl), kept as it came.
        server.route("POST", "/support/report/clientError", false, call -> {
            synchronized (api.state) {
                api.state.clientErrors.add(call.body.deepCopy());
            }
            return "";
        });
        server.route("GET", "/wallet/recharge/propertyInfo/v2", true, api::walletInfo);
        server.route("POST", "/wallet/pay/order/v2", true, api::payOrder);
        server.route("POST", "/wallet/pay/acquire", true, api::payAcquire);
        server.route("POST", "/wallet/grade/reward", true, api::gradeReward);
    }

    /**
     * UserConfig: the user's two switches, 0 on (the default) and 1 off.
     */
    private Object userConfig(BackendServer.Call call) {
        synchronized (state) {
            return ConfigApi.object("matchPush", call.account.matchPush, "followJoin", call.account.followJoin);
        }
    }

    /**
     * Writes the switch the body names (matchPush or followJoin), 0 or 1.
     */
    private Object updateUserConfig(BackendServer.Call call) {
        synchronized (state) {
            for (String key : call.body.keySet()) {
                long value = call.number(key);
                if (value != 0 && value != 1) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad value");
                }
                if ("matchPush".equals(key)) {
                    call.account.matchPush = (int) value;
                } else if ("followJoin".equals(key)) {
                    call.account.followJoin = (int) value;
                } else {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Unknown switch");
                }
            }
            return "";
        }
    }

    /**
     * Keeps the feedback (uid, userName, content, qq, mobile); the content is required.
     */
    private Object feedback(BackendServer.Call call) {
        if (!call.body.has("content") || call.body.get("content").getAsString().trim().isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Empty feedback");
        }
        synchronized (state) {
            state.feedback.add(call.body.deepCopy());
        }
        return "";
    }

    /**
     * WalletData: the caller's balance and profile, and the products on sale.
     */
    private Object walletInfo(BackendServer.Call call) {
        JsonArray products = new JsonArray();
        for (Object[] product : PRODUCTS) {
            products.add(ConfigApi.object("productId", product[0], "storeProductId", product[1], "cost", product[2],
                    "productName", product[3] + " coins", "productDesc", "", "platform", 2, "type", 1));
        }
        synchronized (state) {
            JsonObject profile = call.account.profile;
            return ConfigApi.object("mcoin", call.account.balance, "mmId", profile.get("iMMId"),
                    "nickname", profile.get("sNick"), "avatar", profile.get("sAvatar"), "rechargeProducts", products);
        }
    }

    /**
     * PayResult of a store purchase: the purchase must be of the ordered product; its coins are
     * credited once per store order (CODE_SUCCESS), a purchase the store still holds as pending
     * (purchaseState 2) is not (CODE_PENDING).
     */
    private Object payOrder(BackendServer.Call call) {
        JsonObject order = call.body.getAsJsonObject("payOrder");
        JsonObject purchase = JsonParser.parseString(
                call.body.getAsJsonObject("googleProdInfo").get("purchaseData").getAsString()).getAsJsonObject();
        String storeOrderId = purchase.get("orderId").getAsString();
        Object[] product = null;
        for (Object[] p : PRODUCTS) {
            if (p[1].equals(purchase.get("productId").getAsString()) && (Long) p[0] == order.get("prodId").getAsLong()) {
                product = p;
            }
        }
        if (product == null) {
            return ConfigApi.object("statusCode", "CODE_FAIL", "appOrderId", "");
        }
        synchronized (state) {
            String appOrderId = orders.get(storeOrderId);
            if (appOrderId == null) {
                appOrderId = "app-" + storeOrderId;
                if (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() == 2) {
                    return ConfigApi.object("statusCode", "CODE_PENDING", "appOrderId", appOrderId);
                }
                orders.put(storeOrderId, appOrderId);
                state.credit(call.account.uid, (Long) product[3]);
            }
            return ConfigApi.object("statusCode", "CODE_SUCCESS", "appOrderId", appOrderId);
        }
    }

    /**
     * PayResult of an app order: paid, or still pending.
     */
    private Object payAcquire(BackendServer.Call call) {
        String appOrderId = call.body.get("appOrderId").getAsString();
        synchronized (state) {
            return ConfigApi.object("statusCode", orders.containsValue(appOrderId) ? "CODE_SUCCESS" : "CODE_PENDING",
                    "appOrderId", appOrderId);
        }
    }

    /**
     * The rating reward: its coins the first time, refused after.
     */
    private Object gradeReward(BackendServer.Call call) {
        synchronized (state) {
            if (call.account.gradeRewarded) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The reward was given");
            }
            call.account.gradeRewarded = true;
            call.account.balance += GRADE_REWARD;
            return ConfigApi.object("amount", GRADE_REWARD);
        }
    }
}
