// Stand-in for the app's backend: the voice cards of the home voice tab (VoiceListFragment's feed,
// likes) and their publishing (VoiceRecorderFragment: prompt cards, the recorded clip's upload).
package backend;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class VoiceApi {

    static final int MIN_SECONDS = 3;
    static final int MAX_SECONDS = 15;
    static final int CODE_NO_PERMISSION = 111;

    private final BackendServer server;
    private final BackendState state;

    private VoiceApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        VoiceApi api = new VoiceApi(server);
        server.route("GET", "/user/voice/random", true, api::voices);
        server.route("POST", "/wallet/host/likeVoice", true, api::like);
        server.route("POST", "/wallet/host/uploadVoice", true, api::upload);
        server.route("GET", "/user/voice/getCardList", true, call -> cards());
    }

    /**
     * List<UserVoice>: the clips of the other users, newest account first, of one gender (1, 2;
     * 0 all), a page of them (page from 1).
     */
    private Object voices(BackendServer.Call call) {
        int page = Math.max(1, (int) call.queryLong("page"));
        int size = call.query("size") == null ? 20 : (int) call.queryLong("size");
        long gender = call.queryLong("gender");
        List<BackendState.Account> owners = new ArrayList<>();
        synchronized (state) {
            for (BackendState.Account account : state.accounts.values()) {
                if (account.voiceUrl != null && account.uid != call.account.uid
                        && (gender == 0 || account.profile.get("iGender").getAsLong() == gender)) {
                    owners.add(account);
                }
            }
        }
        owners.sort((a, b) -> Long.compare(b.uid, a.uid));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < owners.size() && list.size() < size; i++) {
            BackendState.Account owner = owners.get(i);
            long roomId = server.im.subscribedRoom(owner.uid);
            synchronized (state) {
                list.add(ConfigApi.object("uid", owner.uid, "nickname", owner.profile.get("sNick"),
                        "avatar", owner.profile.get("sAvatar"), "birthday", owner.profile.get("iBirthday"),
                        "gender", owner.profile.get("iGender"), "voice", owner.voiceUrl,
                        "likes", owner.voiceLikers.size(), "like", owner.voiceLikers.contains(call.account.uid),
                        "roomId", roomId, "inRoom", roomId > 0, "rela", rela(call.account, owner)));
            }
        }
        return list;
    }

    private static int rela(BackendState.Account me, BackendState.Account other) {
        if (me.blocked.contains(other.uid)) {
            return 1;
        }
        if (other.blocked.contains(me.uid)) {
            return 5;
        }
        return me.following.contains(other.uid) ? 3 : 0;
    }

    private Object like(BackendServer.Call call) {
        synchronized (state) {
            BackendState.Account owner = state.accounts.get(call.number("uid"));
            if (owner == null || owner.voiceUrl == null) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "The voice is gone");
            }
            boolean like = call.body.has("like") && call.body.get("like").getAsBoolean();
            if (like) {
                owner.voiceLikers.add(call.account.uid);
            } else {
                owner.voiceLikers.remove(call.account.uid);
            }
            return "";
        }
    }

    /**
     * The caller's clip (an uploaded file's URL) of 3 to 15 seconds, by an account that may
     * publish; it replaces his last one and its likes.
     */
    private Object upload(BackendServer.Call call) {
        String url = call.string("url");
        long seconds = call.number("duration");
        if (url == null || url.isEmpty() || seconds < MIN_SECONDS || seconds > MAX_SECONDS) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "A voice lasts 3 to 15 seconds");
        }
        synchronized (state) {
            BackendState.Account account = call.account;
            if (!account.profile.get("canPublishVoice").getAsBoolean()) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You may not publish a voice");
            }
            account.voiceUrl = url;
            account.voiceSeconds = (int) seconds;
            account.voiceLikers.clear();
            return "";
        }
    }

    /**
     * List<VoiceCard>: the prompts shown while recording.
     */
    private static JsonArray cards() {
        String[][] prompts = {
                {"Say hello", "Tell everyone who you are in a few words."},
                {"Sing a line", "Sing the first line of your favourite song."},
                {"Tell a joke", "Make the listeners laugh."},
        };
        JsonArray list = new JsonArray();
        for (String[] prompt : prompts) {
            list.add(ConfigApi.object("upBgColor", "#FF8A65", "downBgColor", "#FF5252", "fontColor", "#FFFFFF",
                    "title", prompt[0], "content", prompt[1]));
        }
        return list;
    }
}
