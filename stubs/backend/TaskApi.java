// Stand-in for the app's backend: the task lists (daily and improvement tasks, done or not as the
// user's state says, each with what its "go" opens), claiming a task's coins and the 7-day sign-in.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import static backend.BackendServer.CODE_BAD_REQUEST;

final class TaskApi {

    // TaskItem.userStatus
    static final int CLAIMED = 1;
    static final int CLAIMABLE = 2;
    static final int TO_DO = 3;
    static final int AWARD_COINS = 1;
    static final int SIGN_DAYS = 7;
    static final int SIGN_COINS_PER_DAY = 10;

    // task ids: daily ones below 100, improvement ones from 100
    static final long TASK_SEND_GIFT = 1;
    static final long TASK_ROOM_CHAT = 2;
    static final long TASK_AVATAR = 101;
    static final long TASK_FOLLOW = 102;

    private final BackendState state;

    private TaskApi(BackendServer server) {
        this.state = server.state;
    }

    static void register(BackendServer server) {
        TaskApi api = new TaskApi(server);
        server.route("GET", "/wallet/task/commonDetail", true, call -> api.tasks(call.account, true));
        server.route("GET", "/wallet/task/growthDetail", true, call -> api.tasks(call.account, false));
        server.route("POST", "/wallet/task/finish", true, api::finish);
        server.route("GET", "/wallet/task/signDetail", true, call -> api.signDetail(call.account));
        server.route("POST", "/wallet/task/sign", true, api::sign);
    }

    static long today() {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    /**
     * A daily task's claim is kept per day, an improvement task's once.
     */
    private static long claimKey(long taskId) {
        return taskId < 100 ? taskId * 1000000 + today() : taskId;
    }

    private static String content(long taskId) {
        return taskId == TASK_SEND_GIFT ? "Send a gift in a room" : taskId == TASK_ROOM_CHAT ? "Chat in a room"
                : taskId == TASK_AVATAR ? "Set your avatar" : "Follow a user";
    }

    /**
     * What a task's "go" opens: the room with the most users in it (else the user's own) for the
     * tasks done among others, the h5 page on setting an avatar for that task.
     */
    private String target(BackendState.Account account, long taskId) {
        if (taskId == TASK_AVATAR) {
            return "/help/avatar";
        }
        BackendState.Room busiest = state.rooms.get(account.uid);
        for (BackendState.Room room : state.rooms.values()) {
            if (room.members.size() > busiest.members.size()) {
                busiest = room;
            }
        }
        return "kito://room/" + busiest.roomId;
    }

    private static int reward(long taskId) {
        return taskId < 100 ? 5 : 20;
    }

    private boolean done(BackendState.Account account, long taskId) {
        return taskId == TASK_SEND_GIFT ? account.giftDay == today() : taskId == TASK_ROOM_CHAT ? account.chatDay == today()
                : taskId == TASK_AVATAR ? !account.profile.get("sAvatar").getAsString().isEmpty()
                : !account.following.isEmpty();
    }

    private int status(BackendState.Account account, long taskId) {
        return account.claimedTasks.contains(claimKey(taskId)) ? CLAIMED : done(account, taskId) ? CLAIMABLE : TO_DO;
    }

    /**
     * List<TaskItem>: the daily tasks, or the improvement tasks not yet claimed.
     */
    private JsonArray tasks(BackendState.Account account, boolean daily) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (long id : daily ? new long[]{TASK_SEND_GIFT, TASK_ROOM_CHAT} : new long[]{TASK_AVATAR, TASK_FOLLOW}) {
                int status = status(account, id);
                if (daily || status != CLAIMED) {
                    list.add(ConfigApi.object("id", id, "content", content(id), "icon", "", "uri", target(account, id),
                            "userStatus", status, "award", award(reward(id))));
                }
            }
        }
        return list;
    }

    private static JsonObject award(int coins) {
        return ConfigApi.object("awardType", AWARD_COINS, "name", "Coins", "url", "", "awardNum", coins, "smallUrl", "");
    }

    /**
     * Claims a done task's coins, once.
     */
    private Object finish(BackendServer.Call call) {
        long id = call.number("id");
        synchronized (state) {
            BackendState.Account account = call.account;
            if (id != TASK_SEND_GIFT && id != TASK_ROOM_CHAT && id != TASK_AVATAR && id != TASK_FOLLOW) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "No such task");
            }
            if (status(account, id) != CLAIMABLE) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The task is not done or was claimed");
            }
            account.claimedTasks.add(claimKey(id));
            account.balance += reward(id);
        }
        return null;
    }

    private static boolean signedToday(BackendState.Account account) {
        return !account.signDays.isEmpty() && account.signDays.get(account.signDays.size() - 1) == today();
    }

    /**
     * TaskDaily: the 7 days of the cycle, each day's coins and whether it is signed; currentOrder
     * is today's day of the cycle.
     */
    private JsonObject signDetail(BackendState.Account account) {
        synchronized (state) {
            boolean signed = signedToday(account);
            int current = (account.signDays.size() - (signed ? 1 : 0)) % SIGN_DAYS + 1;
            JsonArray days = new JsonArray();
            for (int order = 1; order <= SIGN_DAYS; order++) {
                days.add(ConfigApi.object("order", order,
                        "userStatus", order < current || order == current && signed ? CLAIMED : 0,
                        "award", award(order * SIGN_COINS_PER_DAY)));
            }
            return ConfigApi.object("signList", days, "currentOrder", current);
        }
    }

    /**
     * Signs in for today (once a day): the day's coins go to the balance.
     */
    private Object sign(BackendServer.Call call) {
        synchronized (state) {
            BackendState.Account account = call.account;
            if (signedToday(account)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Already signed in today");
            }
            int coins = (account.signDays.size() % SIGN_DAYS + 1) * SIGN_COINS_PER_DAY;
            account.signDays.add(today());
            account.balance += coins;
            return ConfigApi.object("url", "", "name", "Coins", "awardNum", coins);
        }
    }
}
