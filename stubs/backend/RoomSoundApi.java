// Stand-in for the app's backend: the voice room's sound quality (SoundQualityDialog): a manager
// of the room sets it, the room gets MusicTimbreNotify (1116).
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class RoomSoundApi {

    static final long URI_MUSIC_TIMBRE = 1116;
    static final int CODE_NO_PERMISSION = 111;

    private final BackendServer server;
    private final BackendState state;

    private RoomSoundApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        RoomSoundApi api = new RoomSoundApi(server);
        server.route("POST", "/room/music/timbre/update", true, api::timbreUpdate);
    }

    /**
     * musicTimbre 0 standard, 1 data saver, 10 high quality; the owner, an admin or a sub admin.
     */
    private Object timbreUpdate(BackendServer.Call call) {
        long uid = call.account.uid;
        long roomId = call.number("roomId");
        int timbre = (int) call.number("musicTimbre");
        if (timbre != 0 && timbre != 1 && timbre != 10) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad sound quality");
        }
        synchronized (state) {
            BackendState.Room room = state.rooms.get(roomId);
            if (room == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "Room not found");
            }
            Integer pmsn = room.permissions.get(uid);
            if (uid != room.ownerUid && (pmsn == null || (pmsn != RoomApi.PMSN_ADMIN && pmsn != RoomApi.PMSN_SUB_ADMIN))) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Permission denied");
            }
            room.musicTimbre = timbre;
        }
        server.im.push(roomId, URI_MUSIC_TIMBRE, ConfigApi.object("roomId", roomId, "timbreLevel", timbre));
        return new JsonObject();
    }
}
