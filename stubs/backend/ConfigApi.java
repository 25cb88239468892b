// Stand-in for the app's backend: the configuration the app loads at start-up and after login
// (AppInitializer, the caches, LaunchDialogLoader, the home screen). Plain defaults: no
// tabs, banners, popups or adverts are configured, and the installed version is the latest.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class ConfigApi {

    private ConfigApi() {
    }

    static void register(BackendServer server) {
        // AppConfig
        server.route("GET", "/support/app/getAppCfg", false, constant(object(
                "soundEffectEnabled", false, "leaveMicOpen", false, "leaveMicWhiteList", new JsonObject())));
        // EnterRoomConfig
        server.route("GET", "/room/enter/config", false, constant(object("effectiveEnter", 0)));
        // List<RoomTypeInfo>
        JsonArray roomTypes = new JsonArray();
        roomTypes.add(object("typeId", 1, "name", "Chat", "bgUrl", ""));
        roomTypes.add(object("typeId", 2, "name", "Music", "bgUrl", ""));
        server.route("GET", "/home/getRoomType", false, constant(roomTypes));
        // StoreConfig
        server.route("GET", "/config/store/config/list", false, call -> object(
                "chatBubbleList", new JsonArray(), "horseList", GiftApi.horses(server)));
        // HomeTabListEntry
        JsonArray areas = new JsonArray();
        areas.add(object("title", "Hot", "area", 1, "typeId", -2));
        server.route("GET", "/home/list/tap/list", false, constant(object("areaList", areas)));
        // RoomGeneralizeEntry
        server.route("GET", "/home/list/banner/getInRoom", false, constant(object("list", new JsonArray())));
        // HeadWearEntry
        server.route("GET", "/wallet/headFrame/listConf", false, constant(object("heads", new JsonArray())));
        // List<PopupActItem>
        server.route("GET", "/config/activity/popups/list", false, constant(new JsonArray()));
        // AdvertConfigRsp: no advert
        server.route("GET", "/config/support/advert/getConfig", false, constant(object("advertConfig", null)));
        // PageBannerEntry
        server.route("GET", "/home/list/banner/getNewHeader", false, call -> object("bannerList", server.state.banners()));

        // List<RankingConfig>: the ranking pages of the home rank screen, pages of the h5 host.
        server.route("GET", "/wallet/ranking/getConfigList", true, call -> rankPages(server));

        // GetAppUpInfoRsp: the version the app runs is the latest, nothing to notice.
        server.route("GET", "/support/app/getAppUpInfo", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                String version = call.query("sVersion");
                return object("sVersion", version == null ? "" : version, "isNeedNotice", false, "isForce", false,
                        "sNotice", "", "sUrl", "", "showOfficeDownload", false);
            }
        });
    }

    private static JsonArray rankPages(BackendServer server) {
        JsonArray pages = new JsonArray();
        pages.add(object("name", "Wealth", "url", server.h5Url() + "/rank/wealth"));
        pages.add(object("name", "Charm", "url", server.h5Url() + "/rank/charm"));
        pages.add(object("name", "Rooms", "url", server.h5Url() + "/rank/room"));
        return pages;
    }

    private static BackendServer.Route constant(final Object data) {
        return new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return data == null ? null : BackendServer.GSON.toJsonTree(data).deepCopy();
            }
        };
    }

    /**
     * A JSON object of key, value pairs.
     */
    static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], BackendServer.GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }
}
