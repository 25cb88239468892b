// Stand-in for the app's backend: the configuration the app loads at start-up and after login
// (AppInitializer, the caches, LaunchDialogLoader, the home screen). Plain defaults: banners,
// pop-up activities and app releases only as the operators add them (BackendState), adverts only
// as LaunchApi sets them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ConfigApi {

    private ConfigApi() {
    }

    static void register(BackendServer server) {
        // AppConfig
        server.route("GET", "/support/app/getAppCfg", false, constant(object(
                "soundEffectEnabled", true, "leaveMicOpen", false, "leaveMicWhiteList", new JsonObject())));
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
        server.route("GET", "/home/list/tap/list", false, call -> object("areaList", areas(server, roomTypes)));
        // RoomGeneralizeEntry
        server.route("GET", "/home/list/banner/getInRoom", false, constant(object("list", new JsonArray())));
        // HeadWearEntry
        server.route("GET", "/wallet/headFrame/listConf", false, call -> EquipApi.heads(server));
        // List<PopupActItem>
        server.route("GET", "/config/activity/popups/list", false, call -> server.state.popups());
        // AdvertConfigRsp: the advert the operators set (LaunchApi), else none
        server.route("GET", "/config/support/advert/getConfig", false, call -> object("advertConfig", server.launch.advert()));
        // PageBannerEntry
        server.route("GET", "/home/list/banner/getNewHeader", false, call -> object("bannerList", server.state.banners()));

        // List<RankingConfig>: the ranking pages of the home rank screen, pages of the h5 host.
        server.route("GET", "/wallet/ranking/getConfigList", true, call -> rankPages(server));

        // GetAppUpInfoRsp: the published release when it is newer than the version the app runs,
        // else that version, with nothing to notice.
        server.route("GET", "/support/app/getAppUpInfo", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                String version = call.query("sVersion");
                BackendState.Release release = server.state.release;
                if (release != null && newer(release.version, version == null ? "" : version)) {
                    return object("sVersion", release.version, "isNeedNotice", true, "isForce", release.force,
                            "sNotice", release.notice, "sUrl", release.url, "showOfficeDownload", false);
                }
                return object("sVersion", version == null ? "" : version, "isNeedNotice", false, "isForce", false,
                        "sNotice", "", "sUrl", "", "showOfficeDownload", false);
            }
        });
    }

    /**
     * The home area of every room (/home/list/tap/area/rooms type AREA_HOT), and the area of a
     * room type: AREA_TYPE plus its typeId.
     */
    static final int AREA_HOT = 1;
    static final int AREA_TYPE = 100;

    /**
     * The home tabs: "Hot", then the area of each room type some room has.
     */
    private static JsonArray areas(BackendServer server, JsonArray roomTypes) {
        JsonArray areas = new JsonArray();
        areas.add(object("title", "Hot", "area", AREA_HOT, "typeId", -2));
        synchronized (server.state) {
            for (JsonElement type : roomTypes) {
                int typeId = type.getAsJsonObject().get("typeId").getAsInt();
                for (BackendState.Room room : server.state.rooms.values()) {
                    if (room.type == typeId) {
                        areas.add(object("title", type.getAsJsonObject().get("name"), "area", AREA_TYPE + typeId, "typeId", -2));
                        break;
                    }
                }
            }
        }
        return areas;
    }

    private static JsonArray rankPages(BackendServer server) {
        JsonArray pages = new JsonArray();
        pages.add(object("name", "Wealth", "url", server.h5Url() + "/rank/wealth"));
        pages.add(object("name", "Charm", "url", server.h5Url() + "/rank/charm"));
        pages.add(object("name", "Rooms", "url", server.h5Url() + "/rank/room"));
        return pages;
    }

    /**
     * Whether the dotted version a is above b ("1.10.0" above "1.9.2").
     */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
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
