// Stand-in for the app's backend: the me tab's and settings' endpoints (the user's switches,
// feedback, the wallet's products and orders, the version check).
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.CODE_BAD_REQUEST;

final class MeApi {

    private final BackendState state;

    private MeApi(BackendServer server) {
        this.state = server.state;
    }

    static void register(BackendServer server) {
        final MeApi api = new MeApi(server);
        server.route("GET", "/user/config/my", true, api::userConfig);
        server.route("POST", "/user/config/update", true, api::updateUserConfig);
        // A banned user sends feedback from the login screen, so no session is needed.
        server.route("POST", "/support/feedback/submit", false, api::feedback);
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
}
