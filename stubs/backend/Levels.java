// Stand-in for the app's backend: the users' wealth (rich) and charm levels, which grow with the
// coins they spend on gifts and the value of the gifts they receive; a rise reaches the room the
// gift was sent in as UserLevelUpdateNotify (uri 1117).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Levels {

    static final long URI_LEVEL_UPDATE = 1117;
    /**
     * The riches (or charm) each level needs: level n from STEPS[n] on.
     */
    static final long[] STEPS = {0, 100, 500, 2000, 10000, 50000, 200000, 1000000};

    private Levels() {
    }

    static int level(long value) {
        int level = 0;
        while (level + 1 < STEPS.length && value >= STEPS[level + 1]) {
            level++;
        }
        return level;
    }

    /**
     * After a gift: the sender's rich level and the receivers' charm levels follow their riches and
     * charm. The room's UserLevelUpdateNotify (richUids: whose rich level rose; userInfos: everyone
     * whose level changed), null when none did. The caller holds the state's lock.
     */
    static JsonObject afterGift(BackendState state, long roomId, BackendState.Account sender,
                                List<BackendState.Account> receivers) {
        JsonArray richUids = new JsonArray();
        JsonArray infos = new JsonArray();
        int rich = level(sender.profile.get("lRich").getAsLong());
        if (rich != sender.profile.get("iRichLevel").getAsInt()) {
            sender.profile.addProperty("iRichLevel", rich);
            richUids.add(sender.uid);
            infos.add(UserApi.roomUserInfo(state, sender));
        }
        for (BackendState.Account receiver : receivers) {
            int charm = level(receiver.profile.get("lCharm").getAsLong());
            if (charm != receiver.profile.get("iCharmLevel").getAsInt()) {
                receiver.profile.addProperty("iCharmLevel", charm);
                infos.add(UserApi.roomUserInfo(state, receiver));
            }
        }
        return infos.size() == 0 ? null
                : ConfigApi.object("lRoomId", roomId, "richUids", richUids, "userInfos", infos);
    }
}
