// Stand-in for the app's backend: what the app reports when it is launched from outside (a
// notification tapped: /support/report/pushMsg/click).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class LaunchApi {

    /**
     * The push clicks reported, in order: messageId, pushType, firebaseKey and the uid of the
     * reporting session (0 without one).
     */
    private final List<JsonObject> pushClicks = new ArrayList<>();

    private LaunchApi() {
    }

    static LaunchApi register(BackendServer server) {
        final LaunchApi api = new LaunchApi();
        server.route("POST", "/support/report/pushMsg/click", false, api::pushClick);
        return api;
    }

    private synchronized Object pushClick(BackendServer.Call call) {
        JsonObject click = new JsonObject();
        click.addProperty("messageId", call.string("messageId"));
        click.addProperty("pushType", call.string("pushType"));
        click.addProperty("firebaseKey", call.string("firebaseKey"));
        click.addProperty("uid", call.account == null ? 0 : call.account.uid);
        pushClicks.add(click);
        return "";
    }

    public synchronized List<JsonObject> pushClicks() {
        return new ArrayList<>(pushClicks);
    }
}
