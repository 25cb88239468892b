// Stand-in for the app's backend: what the app reports when it is launched from outside (a
// notification tapped: /support/report/pushMsg/click), and the splash advert the operators set
// (AdvertConfigRsp of /config/support/advert/getConfig; none until set).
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

    private final OssStore oss;
    private JsonObject advert;
    private int adverts;

    private LaunchApi(OssStore oss) {
        this.oss = oss;
    }

    static LaunchApi register(BackendServer server) {
        final LaunchApi api = new LaunchApi(server.oss);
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

    /**
     * Sets the splash advert, as the operators do: its image (PNG) is put on the static bucket,
     * shown for showDuration seconds; a tap jumps by jumpType (1 a web page, 2 a room).
     */
    public synchronized void setAdvert(int showDuration, byte[] png, int jumpType, String jumpUrl, long jumpUid) {
        String key = "advert/" + (++adverts) + ".png";
        oss.put(BackendServer.STATIC_BUCKET, key, png, "image/png");
        advert = new JsonObject();
        advert.addProperty("showDuration", showDuration);
        advert.addProperty("androidImg", oss.url(BackendServer.STATIC_BUCKET, key));
        advert.addProperty("jumpType", jumpType);
        advert.addProperty("jumpUrl", jumpUrl);
        advert.addProperty("jumpUid", jumpUid);
    }

    synchronized JsonObject advert() {
        return advert == null ? null : advert.deepCopy();
    }

    public synchronized List<JsonObject> pushClicks() {
        return new ArrayList<>(pushClicks);
    }
}
