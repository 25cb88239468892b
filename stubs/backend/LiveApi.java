// Stand-in for the app's backend: the live tab's endpoints (one-to-one hosts and their order
// settings, order history and income; the host activities: config, lists, publish, enroll,
// cancel) and the one-to-one paid voice chat (SingleChatApi: connect, accept, refuse, cancel,
// close, offline, rating; the polling over the websocket), with the notifies they push
// (1203 activity start, 120005 chat request, 120006 chat state).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

/**
 * Serves the live tab's routes from in-memory maps of hosts, orders and activities, changing them
 * under the lock on the shared backend state and pushing notifies only after that lock is left.
 * register binds each route to its handler and starts a daemon clock that, every 200 ms, starts
 * the activities that have come due and tells their enrolled users. An order goes from ringing to
 * chatting on accept, and to closed on refuse, cancel, hangup or the host going offline. Only a
 * chat that began is charged, per begun minute and at most the visitor's balance.
 */
public final class LiveApi {

    // notify uris (MessageDispatcher, SingleChatPollingTask)
    static final long URI_ACTIVITY_START = 1203;
    static final long URI_CHAT_POLLING = 120004;
    static final long URI_CHAT_REQUEST = 120005;
    static final long URI_CHAT_STATE = 120006;

    // codes the client knows (HostServiceFragment, GiftSendManager)
    static final int CODE_NO_VOICE = 12009;
    static final int CODE_PROFILE_INCOMPLETE = 12010;
    static final int CODE_INSUFFICIENT = 11000;
    static final int CODE_NO_PERMISSION = 111;

    // order states (ChatStateNotify) and close reasons
    public static final int STATE_ACCEPTING = 1;
    public static final int STATE_CHATTING = 2;
    public static final int STATE_CLOSED = 3;
    public static final int CLOSE_HANGUP = 1;
    public static final int CLOSE_REFUSED = 2;
    public static final int CLOSE_CANCELLED = 3;
    public static final int CLOSE_OFFLINE = 4;

    static final long DEFAULT_PRICE = 10;
    static final int MAX_REQUIREMENTS = 3;

    /**
     * A one-to-one host: price per minute, whether he takes orders, his voice introduction.
     */
    public static class Host {
        public final long uid;
        public long price = DEFAULT_PRICE;
        public boolean orderSwitch;
        public boolean canUpdatePrice = true;
        public String voiceUrl = "";
        public int voiceDuration;

        Host(long uid) {
            this.uid = uid;
        }
    }

    public static class Order {
        public final long orderId;
        public final long visitorUid;
        public final long hostUid;
        public final long price;
        public int status = STATE_ACCEPTING;
        public int closeReason;
        public long startMillis;
        public long endMillis;
        public int grade;
        public long diamonds;

        Order(long orderId, long visitorUid, long hostUid, long price) {
            this.orderId = orderId;
            this.visitorUid = visitorUid;
            this.hostUid = hostUid;
            this.price = price;
        }

        long durationSeconds() {
            return startMillis == 0 ? 0 : ((endMillis == 0 ? System.currentTimeMillis() : endMillis) - startMillis) / 1000;
        }
    }

    /**
     * A host activity (party): published by a host (type 1) or the platform (type 2), in the
     * publisher's room, from its start time; status 1 normal, 2 cancelled by the host.
     */
    public static class Activity {
        public final long activityId;
        public final long hostUid;
        public final int type;
        public final int topicId;
        public final String content;
        public final long startTime;
        public final List<Integer> requireIds;
        public final long createTime = System.currentTimeMillis() / 1000;
        public int status = 1;
        public boolean started;
        public final Set<Long> registered = new LinkedHashSet<>();

        Activity(long activityId, long hostUid, int type, int topicId, String content, long startTime, List<Integer> requireIds) {
            this.activityId = activityId;
            this.hostUid = hostUid;
            this.type = type;
            this.topicId = topicId;
            this.content = content;
            this.startTime = startTime;
            this.requireIds = requireIds;
        }
    }

    // The publish form's choices (ActivityPublish).
    static final String[] TOPICS = {"Chat", "Music", "Games", "Stories"};
    static final String[] REQUIREMENTS = {"Mic on", "Gift lovers", "Singers", "Newcomers", "Night owls"};

    private final BackendServer server;
    private final BackendState state;
    private final Map<Long, Host> hosts = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new HashMap<>();
    private final Map<Long, Activity> activities = new LinkedHashMap<>();
    private long nextOrderId = 1;
    private long nextActivityId = 1;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "backend-live-clock");
        thread.setDaemon(true);
        return thread;
    });

    private LiveApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static LiveApi register(BackendServer server) {
        LiveApi api = new LiveApi(server);
        server.route("GET", "/room/chat/single/hostList", true, api::hostList);
        server.route("GET", "/room/chat/single/getConfig", true, api::hostConfig);
        server.route("POST", "/room/chat/single/updateOrderSwitch", true, api::updateOrderSwitch);
        server.route("POST", "/room/chat/single/updatePrice", true, api::updatePrice);
        server.route("GET", "/room/chat/single/order/list", true, api::orderList);
        server.route("GET", "/room/chat/single/getHostIncome", true, api::hostIncome);
        server.route("POST", "/room/chat/single/connect", true, api::connect);
        server.route("POST", "/room/chat/single/order/accept", true, api::accept);
        server.route("POST", "/room/chat/single/order/refused", true, api::refuse);
        server.route("POST", "/room/chat/single/order/cancel", true, api::cancel);
        server.route("POST", "/room/chat/single/order/close", true, api::close);
        server.route("POST", "/room/chat/single/off", true, api::offline);
        server.route("POST", "/room/chat/single/order/evaluation", true, api::evaluate);
        server.route("GET", "/room/host/activity/config", true, api::activityConfig);
        server.route("GET", "/room/host/activity/recommend", true, call -> api.activityList(call, 1));
        server.route("GET", "/room/host/activity/getOfficialList", true, call -> api.activityList(call, 2));
        server.route("GET", "/room/host/activity/my", true, api::myActivities);
        server.route("GET", "/room/host/activity/myRegistered", true, api::myRegistered);
        server.route("GET", "/room/host/activity/hasNew", true, api::hasNew);
        server.route("POST", "/room/host/activity/publish", true, api::publish);
        server.route("POST", "/room/host/activity/register", true, call -> api.register(call, true));
        server.route("POST", "/room/host/activity/cancelRegister", true, call -> api.register(call, false));
        server.route("POST", "/room/host/activity/cancel", true, api::cancelActivity);
        api.clock.scheduleWithFixedDelay(api::startDueActivities, 200, 200, TimeUnit.MILLISECONDS);
        return api;
    }

    // ------------------------------------------------------------------------------------------
    // what the platform's staff do (a test's setup)

    /**
     * Makes the account a one-to-one host (UserInfo.singleChatHost), taking no orders yet.
     */
    public Host makeHost(long uid) {
        synchronized (state) {
            state.accounts.get(uid).profile.addProperty("singleChatHost", true);
            Host host = hosts.get(uid);
            if (host == null) {
                hosts.put(uid, host = new Host(uid));
            }
            return host;
        }
    }

    public Host host(long uid) {
        synchronized (state) {
            return hosts.get(uid);
        }
    }

    public Order order(long orderId) {
        synchronized (state) {
            return orders.get(orderId);
        }
    }

    /**
     * The user's last order, as visitor or host; null if none.
     */
    public Order lastOrder(long uid) {
        synchronized (state) {
            Order last = null;
            for (Order order : orders.values()) {
                if ((order.visitorUid == uid || order.hostUid == uid) && (last == null || order.orderId > last.orderId)) {
                    last = order;
                }
            }
            return last;
        }
    }

    public Activity activity(long activityId) {
        synchronized (state) {
            return activities.get(activityId);
        }
    }

    /**
     * The activities as published, in order.
     */
    public List<Activity> activities() {
        synchronized (state) {
            return new ArrayList<>(activities.values());
        }
    }

    /**
     * An activity the platform publishes (type 2) in the room of an official host.
     */
    public Activity publishOfficial(long hostUid, int topicId, String content, long startTime) {
        synchronized (state) {
            Activity activity = new Activity(nextActivityId++, hostUid, 2, topicId, content, startTime, new ArrayList<Integer>());
            activities.put(activity.activityId, activity);
            return activity;
        }
    }

    // ------------------------------------------------------------------------------------------
    // hosts

    /**
     * List<HostItem>: the hosts taking orders, a page of them (page from 1).
     */
    private Object hostList(BackendServer.Call call) {
        int page = (int) Math.max(1, call.queryLong("page"));
        int size = (int) Math.max(1, call.queryLong("pageSize"));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<Host> open = new ArrayList<>();
            for (Host host : hosts.values()) {
                if (host.orderSwitch) {
                    open.add(host);
                }
            }
            for (int i = (page - 1) * size; i < open.size() && i < page * size; i++) {
                list.add(hostItem(open.get(i)));
            }
        }
        return list;
    }

    private JsonObject hostItem(Host host) {
        JsonObject p = state.accounts.get(host.uid).profile;
        String score = avgScore(host.uid);
        return ConfigApi.object("uid", host.uid, "nick", p.get("sNick"), "price", host.price, "avatar", p.get("sAvatar"),
                "photos", state.photos(host.uid), "voiceUrl", host.voiceUrl, "voiceDuration", host.voiceDuration,
                "avgScore", score, "country", p.get("sCountry"), "birthday", p.get("iBirthday").getAsString(),
                "gender", p.get("iGender"));
    }

    /**
     * The visitors' average rating of the host, one decimal; null before the first rating.
     */
    private String avgScore(long hostUid) {
        int sum = 0;
        int count = 0;
        for (Order order : orders.values()) {
            if (order.hostUid == hostUid && order.grade > 0) {
                sum += order.grade;
                count++;
            }
        }
        return count == 0 ? null : String.format(Locale.ENGLISH, "%.1f", sum / (double) count);
    }

    private Host callerHost(BackendServer.Call call) {
        Host host = hosts.get(call.account.uid);
        if (host == null) {
            throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You are not a host");
        }
        return host;
    }

    private Object hostConfig(BackendServer.Call call) {
        synchronized (state) {
            Host host = callerHost(call);
            return ConfigApi.object("price", host.price, "orderSwitch", host.orderSwitch, "canUpdatePrice", host.canUpdatePrice);
        }
    }

    /**
     * Orders on needs a voice introduction (12009) and a profile with avatar and birthday (12010).
     */
    private Object updateOrderSwitch(BackendServer.Call call) {
        boolean on = call.body.has("orderSwitch") && call.body.get("orderSwitch").getAsBoolean();
        synchronized (state) {
            Host host = callerHost(call);
            if (on) {
                JsonObject p = call.account.profile;
                if (host.voiceUrl == null || host.voiceUrl.isEmpty()) {
                    throw new BackendServer.ApiError(CODE_NO_VOICE, "Please record your voice introduction first");
                }
                if (p.get("sAvatar").getAsString().isEmpty() || p.get("iBirthday").getAsInt() == 0) {
                    throw new BackendServer.ApiError(CODE_PROFILE_INCOMPLETE, "Please complete your profile first");
                }
            }
            host.orderSwitch = on;
        }
        return "";
    }

    private Object updatePrice(BackendServer.Call call) {
        long price = call.number("price");
        synchronized (state) {
            Host host = callerHost(call);
            if (!host.canUpdatePrice) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You can't change your price");
            }
            if (price <= 0) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad price");
            }
            host.price = price;
        }
        return "";
    }

    /**
     * List<HostOrder>: the host's ended orders that started on the date (yyyy-MM-dd), newest first.
     */
    private Object orderList(BackendServer.Call call) {
        String date = call.query("date");
        int page = (int) Math.max(1, call.queryLong("page"));
        int size = (int) Math.max(1, call.queryLong("pageSize"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        JsonArray list = new JsonArray();
        synchronized (state) {
            callerHost(call);
            List<Order> mine = new ArrayList<>();
            for (Order order : orders.values()) {
                if (order.hostUid == call.account.uid && order.status == STATE_CLOSED && order.startMillis > 0
                        && (date == null || date.equals(format.format(new Date(order.startMillis))))) {
                    mine.add(0, order);
                }
            }
            mine.sort((a, b) -> Long.compare(b.startMillis, a.startMillis));
            for (int i = (page - 1) * size; i < mine.size() && i < page * size; i++) {
                Order order = mine.get(i);
                JsonObject visitor = state.accounts.get(order.visitorUid).profile;
                list.add(ConfigApi.object("visitId", order.visitorUid, "avatar", visitor.get("sAvatar"),
                        "nick", visitor.get("sNick"), "orderDuration", order.durationSeconds(), "price", order.price,
                        "startTime", order.startMillis / 1000, "settlementStatus", 1, "diamondAmount", order.diamonds));
            }
        }
        return list;
    }

    /**
     * HostIncome: the diamonds of this week, last week and this month, and the average rating.
     */
    private Object hostIncome(BackendServer.Call call) {
        Calendar week = Calendar.getInstance();
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        Calendar month = (Calendar) week.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        long thisWeek = week.getTimeInMillis();
        week.add(Calendar.WEEK_OF_YEAR, -1);
        long lastWeek = week.getTimeInMillis();
        long[] sums = new long[3];
        synchronized (state) {
            callerHost(call);
            for (Order order : orders.values()) {
                if (order.hostUid != call.account.uid || order.status != STATE_CLOSED) {
                    continue;
                }
                long at = order.startMillis;
                sums[0] += at >= thisWeek ? order.diamonds : 0;
                sums[1] += at >= lastWeek && at < thisWeek ? order.diamonds : 0;
                sums[2] += at >= month.getTimeInMillis() ? order.diamonds : 0;
            }
            return ConfigApi.object("thisWeek", sums[0], "lastWeek", sums[1], "thisMonth", sums[2],
                    "avgScore", avgScore(call.account.uid));
        }
    }

    // ------------------------------------------------------------------------------------------
    // one-to-one chat orders

    private JsonObject chatUser(long uid) {
        JsonObject p = state.accounts.get(uid).profile;
        return ConfigApi.object("uid", uid, "nickname", p.get("sNick"), "avatar", p.get("sAvatar"), "mmid", p.get("iMMId"));
    }

    private JsonObject orderDetails(Order order) {
        return ConfigApi.object("orderId", order.orderId, "visit", chatUser(order.visitorUid), "host", chatUser(order.hostUid),
                "price", order.price, "status", order.status, "closeReason", order.closeReason,
                "durationSeconds", order.durationSeconds());
    }

    private boolean busy(long uid) {
        for (Order order : orders.values()) {
            if (order.status != STATE_CLOSED && (order.visitorUid == uid || order.hostUid == uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A visitor calls a host taking orders, with the balance for the first minute; the host hears
     * of it (ChatRequestNotify).
     */
    private Object connect(BackendServer.Call call) {
        long hostUid = call.number("uid");
        long uid = call.account.uid;
        Order order;
        synchronized (state) {
            Host host = hosts.get(hostUid);
            if (host == null || !host.orderSwitch || hostUid == uid) {
                throw new BackendServer.ApiError(CODE_NOT_FOUND, "The host is not taking orders");
            }
            if (busy(hostUid) || busy(uid)) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The host is busy, please try again later");
            }
            if (call.account.balance < host.price) {
                throw new BackendServer.ApiError(CODE_INSUFFICIENT, "Insufficient balance");
            }
            order = new Order(nextOrderId++, uid, hostUid, host.price);
            orders.put(order.orderId, order);
        }
        server.im.pushToUser(hostUid, URI_CHAT_REQUEST, ConfigApi.object("orderId", order.orderId,
                "visit", chatUser(uid), "price", order.price));
        return orderDetails(order);
    }

    private Order order(BackendServer.Call call, int status) {
        Order order = orders.get(call.number("orderId"));
        long uid = call.account.uid;
        if (order == null || (order.visitorUid != uid && order.hostUid != uid)) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "No such order");
        }
        if (order.status != status) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The order has ended");
        }
        return order;
    }

    private void pushState(Order order, long toUid) {
        server.im.pushToUser(toUid, URI_CHAT_STATE, ConfigApi.object("orderId", order.orderId,
                "status", order.status, "order", orderDetails(order)));
    }

    private Object accept(BackendServer.Call call) {
        Order order;
        synchronized (state) {
            order = order(call, STATE_ACCEPTING);
            if (order.hostUid != call.account.uid) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only the host can accept");
            }
            order.status = STATE_CHATTING;
            order.startMillis = System.currentTimeMillis();
        }
        pushState(order, order.visitorUid);
        return orderDetails(order);
    }

    private Object refuse(BackendServer.Call call) {
        Order order;
        synchronized (state) {
            order = order(call, STATE_ACCEPTING);
            if (order.hostUid != call.account.uid) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only the host can refuse");
            }
            end(order, CLOSE_REFUSED);
        }
        pushState(order, order.visitorUid);
        return "";
    }

    private Object cancel(BackendServer.Call call) {
        Order order;
        synchronized (state) {
            order = order(call, STATE_ACCEPTING);
            if (order.visitorUid != call.account.uid) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only the caller can cancel");
            }
            end(order, CLOSE_CANCELLED);
        }
        pushState(order, order.hostUid);
        return "";
    }

    /**
     * Either party hangs up a chat in progress: every begun minute is paid from the visitor's
     * balance (as far as it goes) and credited to the host as diamonds.
     */
    private Object close(BackendServer.Call call) {
        Order order;
        synchronized (state) {
            order = order(call, STATE_CHATTING);
            end(order, CLOSE_HANGUP);
        }
        pushState(order, order.visitorUid == call.account.uid ? order.hostUid : order.visitorUid);
        return orderDetails(order);
    }

    private void end(Order order, int reason) {
        order.status = STATE_CLOSED;
        order.closeReason = reason;
        if (order.startMillis > 0) {
            order.endMillis = System.currentTimeMillis();
            long minutes = Math.max(1, (order.durationSeconds() + 59) / 60);
            BackendState.Account visitor = state.accounts.get(order.visitorUid);
            long cost = Math.min(visitor.balance, minutes * order.price);
            visitor.balance -= cost;
            order.diamonds = cost;
        }
    }

    /**
     * The host stops taking orders; a ringing order of his is refused.
     */
    private Object offline(BackendServer.Call call) {
        List<Order> ended = new ArrayList<>();
        synchronized (state) {
            Host host = callerHost(call);
            host.orderSwitch = false;
            for (Order order : orders.values()) {
                if (order.hostUid == host.uid && order.status == STATE_ACCEPTING) {
                    end(order, CLOSE_OFFLINE);
                    ended.add(order);
                }
            }
        }
        for (Order order : ended) {
            pushState(order, order.visitorUid);
        }
        return chatUser(call.account.uid);
    }

    /**
     * The visitor rates an order that was in progress, once, 1 to 5 stars.
     */
    private Object evaluate(BackendServer.Call call) {
        int grade = (int) call.number("grade");
        synchronized (state) {
            Order order = order(call, STATE_CLOSED);
            if (order.visitorUid != call.account.uid || order.startMillis == 0 || order.grade != 0) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "You can't rate this chat");
            }
            if (grade < 1 || grade > 5) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad grade");
            }
            order.grade = grade;
        }
        return "";
    }

    /**
     * A SINGLE_CHAT_POLLING frame's answer: the NotifyResult (uri 120004) whose command is a
     * BaseNotifyObject with the order's details, for a party of the order.
     */
    String poll(long uid, int messageId, String body) {
        JsonObject reply = ConfigApi.object("messageId", messageId, "command", URI_CHAT_POLLING);
        synchronized (state) {
            Order order = null;
            try {
                JsonElement poll = JsonParser.parseString(body);
                order = orders.get(poll.getAsJsonObject().get("orderId").getAsLong());
            } catch (RuntimeException e) {
                // answered as no such order
            }
            if (order == null || (order.visitorUid != uid && order.hostUid != uid)) {
                reply.addProperty("code", CODE_NOT_FOUND);
                reply.addProperty("success", false);
                reply.addProperty("message", "No such order");
            } else {
                reply.addProperty("code", BackendServer.CODE_OK);
                reply.addProperty("success", true);
                reply.addProperty("message", "success");
                reply.add("data", orderDetails(order));
            }
        }
        return ConfigApi.object("uri", URI_CHAT_POLLING, "command", reply.toString()).toString();
    }

    // ------------------------------------------------------------------------------------------
    // activities

    private Object activityConfig(BackendServer.Call call) {
        JsonArray topics = new JsonArray();
        for (int i = 0; i < TOPICS.length; i++) {
            topics.add(ConfigApi.object("topicId", i + 1, "topic", TOPICS[i]));
        }
        JsonArray requires = new JsonArray();
        for (int i = 0; i < REQUIREMENTS.length; i++) {
            requires.add(ConfigApi.object("requireId", i + 1, "require", REQUIREMENTS[i]));
        }
        return ConfigApi.object("topicList", topics, "requireList", requires);
    }

    private JsonObject activityItem(Activity activity, long uid) {
        JsonObject p = state.accounts.get(activity.hostUid).profile;
        JsonArray requires = new JsonArray();
        for (int id : activity.requireIds) {
            requires.add(ConfigApi.object("requireId", id, "require", REQUIREMENTS[id - 1]));
        }
        return ConfigApi.object("activityId", activity.activityId, "createTime", activity.createTime,
                "user", ConfigApi.object("uid", activity.hostUid, "avatar", p.get("sAvatar"), "nick", p.get("sNick"),
                        "gender", p.get("iGender"), "richLevel", p.get("iRichLevel"), "charmLevel", p.get("iCharmLevel")),
                "topic", TOPICS[activity.topicId - 1], "description", activity.content, "startTime", activity.startTime,
                "requireList", requires, "activityType", activity.type, "roomId", activity.hostUid,
                "activityImgUrl", "", "status", activity.status, "jumpUrl", "",
                "totalJoin", activity.registered.size(), "joined", activity.registered.contains(uid),
                "started", activity.started);
    }

    /**
     * The open activities of a type (1 hosts', 2 official), soonest first, a page of them.
     */
    private Object activityList(BackendServer.Call call, int type) {
        int page = (int) Math.max(1, call.queryLong("page"));
        int size = (int) Math.max(1, call.queryLong("pageSize"));
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<Activity> open = new ArrayList<>();
            for (Activity activity : activities.values()) {
                if (activity.type == type && activity.status == 1) {
                    open.add(activity);
                }
            }
            open.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            for (int i = (page - 1) * size; i < open.size() && i < page * size; i++) {
                list.add(activityItem(open.get(i), call.account.uid));
            }
        }
        return list;
    }

    private Object myActivities(BackendServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Activity activity : activities.values()) {
                if (activity.status == 1 && activity.hostUid == call.account.uid && activity.type == 1) {
                    list.add(activityItem(activity, call.account.uid));
                }
            }
        }
        return list;
    }

    private Object myRegistered(BackendServer.Call call) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (Activity activity : activities.values()) {
                if (activity.status == 1 && activity.registered.contains(call.account.uid)) {
                    list.add(activityItem(activity, call.account.uid));
                }
            }
        }
        return list;
    }

    /**
     * How many open activities were published after the times the lists were last loaded.
     */
    private Object hasNew(BackendServer.Call call) {
        long userTime = call.queryLong("userTime");
        long officialTime = call.queryLong("officialTime");
        int count = 0;
        synchronized (state) {
            for (Activity activity : activities.values()) {
                if (activity.status == 1 && activity.createTime > (activity.type == 1 ? userTime : officialTime)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * An official host publishes an activity in his room: one topic, at most three requirements,
     * a start time to come.
     */
    private Object publish(BackendServer.Call call) {
        int topicId = (int) call.number("topicId");
        long startTime = call.number("startTime");
        String content = call.string("content");
        List<Integer> requireIds = new ArrayList<>();
        if (call.body.has("requireIds") && call.body.get("requireIds").isJsonArray()) {
            for (JsonElement id : call.body.getAsJsonArray("requireIds")) {
                requireIds.add(id.getAsInt());
            }
        }
        synchronized (state) {
            JsonObject p = call.account.profile;
            if (!p.has("officialHost") || !p.get("officialHost").getAsBoolean()) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "Only official hosts can publish parties");
            }
            if (topicId < 1 || topicId > TOPICS.length || requireIds.size() > MAX_REQUIREMENTS) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad topic or requirements");
            }
            for (int id : requireIds) {
                if (id < 1 || id > REQUIREMENTS.length) {
                    throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Bad topic or requirements");
                }
            }
            if (startTime * 1000 <= System.currentTimeMillis()) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The start time has passed");
            }
            Activity activity = new Activity(nextActivityId++, call.account.uid, 1, topicId,
                    content == null ? "" : content, startTime, requireIds);
            activities.put(activity.activityId, activity);
        }
        return "";
    }

    private Activity openActivity(BackendServer.Call call) {
        Activity activity = activities.get(call.number("activityId"));
        if (activity == null || activity.status != 1) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "The party is over");
        }
        return activity;
    }

    private Object register(BackendServer.Call call, boolean join) {
        synchronized (state) {
            Activity activity = openActivity(call);
            if (activity.hostUid == call.account.uid) {
                throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This is your own party");
            }
            if (join) {
                activity.registered.add(call.account.uid);
            } else {
                activity.registered.remove(call.account.uid);
            }
        }
        return "";
    }

    private Object cancelActivity(BackendServer.Call call) {
        synchronized (state) {
            Activity activity = openActivity(call);
            if (activity.hostUid != call.account.uid) {
                throw new BackendServer.ApiError(CODE_NO_PERMISSION, "This is not your party");
            }
            activity.status = 2;
        }
        return "";
    }

    /**
     * The clock: an open activity whose start time came starts, and each user enrolled hears of it
     * (HostActivity, 1203).
     */
    private void startDueActivities() {
        List<JsonObject> pushes = new ArrayList<>();
        List<Long> to = new ArrayList<>();
        synchronized (state) {
            long now = System.currentTimeMillis() / 1000;
            for (Activity activity : activities.values()) {
                if (activity.status == 1 && !activity.started && activity.startTime <= now) {
                    activity.started = true;
                    for (long uid : activity.registered) {
                        to.add(uid);
                        pushes.add(ConfigApi.object("hostActivity", activityItem(activity, uid)));
                    }
                }
            }
        }
        ImServer im = server.im;
        for (int i = 0; i < to.size() && im != null; i++) {
            im.pushToUser(to.get(i), URI_ACTIVITY_START, pushes.get(i));
        }
    }
}
