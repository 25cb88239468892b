// Stand-in for the app's backend (the api, ws and h5 hosts of ServerConfig and the Aliyun OSS
// endpoint): one server on loopback that speaks the app's HTTP API with the HttpResponse envelope
// {code, message, data, success}, its IM websocket (ImServer) and the OSS endpoint (OssStore).
// State is kept in memory (BackendState); each reply is computed from the request.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.net.model.remoteconfig.UrlConfigItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlItem;
import com.melnotia.maimai.net.model.remoteconfig.UrlSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The backend replacement. {@code start()} binds the HTTP API, the websocket and the OSS endpoint
 * on 127.0.0.1, each on a free port; {@link #urlConfig()} gives the URL config (remote-config key
 * "base") that points the app at it, to be stored in AppState.urlConfig before the app starts;
 * {@code stop()} ends them.
 */
public class BackendServer {

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_NOT_LOGGED_IN = 401;
    public static final int CODE_NOT_FOUND = 404;

    /**
     * Handles one API call; returns the envelope's data (a JsonElement, a String, a Number, a
     * Boolean or null).
     */
    public interface Route {
        Object handle(Call call);
    }

    /**
     * A refused call: the envelope carries code and message, success false.
     */
    public static class ApiError extends RuntimeException {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        /**
         * A refusal that carries data too (a game's state with its code).
         */
        public Object data;

        public ApiError(int code, String message, Object data) {
            this(code, message);
            this.data = data;
        }
    }

    /**
     * One API request: the caller's account (null when no valid mm-token cookie came), the query
     * and the JSON body.
     */
    public static class Call {
        public final BackendState.Account account;
        public final Map<String, String> query;
        public final JsonObject body;

        Call(BackendState.Account account, Map<String, String> query, JsonObject body) {
            this.account = account;
            this.query = query;
            this.body = body;
        }

        public String query(String name) {
            return query.get(name);
        }

        public long queryLong(String name) {
            String value = query.get(name);
            try {
                return value == null ? 0 : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(CODE_BAD_REQUEST, "Bad parameter " + name);
            }
        }

        public String string(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        public long number(String key) {
            JsonElement value = body.get(key);
            try {
                return value == null || value.isJsonNull() ? 0 : value.getAsLong();
            } catch (RuntimeException e) {
                throw new ApiError(CODE_BAD_REQUEST, "Bad parameter " + key);
            }
        }

        public JsonObject object(String key) {
            JsonElement value = body.get(key);
            return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final String UPLOAD_BUCKET = "maimai-upload";
    static final String STATIC_BUCKET = "maimai-static";

    final BackendState state = new BackendState();
    volatile ImServer im;
    final OssStore oss = new OssStore();
    final RoomApi rooms;
    final SubRoomApi subRooms;
    final LiveApi live;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> routeNeedsLogin = new HashMap<>();
    final GameApi games = GameApi.register(this);
    final LaunchApi launch = LaunchApi.register(this);

    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() {
        UserApi.register(this);
        ConfigApi.register(this);
        rooms = RoomApi.register(this);
        GiftApi.register(this);
        SocialApi.register(this);
        TaskApi.register(this);
        RechargeRewardApi.register(this);
        subRooms = SubRoomApi.register(this);
        RoomSoundApi.register(this);
        live = LiveApi.register(this);
        MeApi.register(this);
        ChatApi.register(this);
        BroadcastApi.register(this);
        VoiceApi.register(this);
        EquipApi.register(this);
        EmojiGameApi.register(this);
    }

    /**
     * Serves {@code method path}; a route that needs a login refuses calls without a valid session.
     */
    void route(String method, String path, boolean needsLogin, Route route) {
        routes.put(method + " " + path, route);
        routeNeedsLogin.put(method + " " + path, needsLogin);
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-http");
                thread.setDaemon(true);
                return thread;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.createContext("/api/captcha", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                UserApi.captcha(state, exchange);
            }
        });
        oss.start(http, InetAddress.getLoopbackAddress());
        http.start();
        im = new ImServer(this, InetAddress.getLoopbackAddress());
        im.startAndWait();
    }

    public synchronized void stop() {
        if (http == null) {
            return;
        }
        im.shutdown();
        oss.stop();
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + im.getPort();
    }

    public String h5Url() {
        return baseUrl() + "/h5";
    }

    /**
     * The URL config (remote-config key "base") for this server, the same settings for every
     * environment, so that UrlConstants finds them in debug (test) and release (prod) builds.
     */
    public UrlConfigItem urlConfig() {
        UrlConfigItem config = new UrlConfigItem();
        config.prod = urlItem();
        config.test = urlItem();
        config.dev = urlItem();
        config.prev = urlItem();
        return config;
    }

    private UrlItem urlItem() {
        UrlSettings settings = new UrlSettings();
        settings.apiUrl = apiUrl();
        settings.wsUrl = wsUrl();
        settings.h5Url = h5Url();
        settings.officialWebsite = baseUrl() + "/site/";
        settings.ossEndpoint = oss.endpointUrl();
        settings.ossBucket = UPLOAD_BUCKET;
        settings.ossStaticBucket = STATIC_BUCKET;
        settings.ossStsUrl = baseUrl() + OssStore.STS_PATH;
        UrlItem item = new UrlItem();
        item.urlSettings = settings;
        return item;
    }

    public BackendState state() {
        return state;
    }

    public LaunchApi launch() {
        return launch;
    }

    public ImServer im() {
        return im;
    }

    public OssStore oss() {
        return oss;
    }

    public LiveApi live() {
        return live;
    }

    /**
     * The last SMS code sent to the number, as the phone would show it; null if none was sent.
     */
    public String lastSmsCode(int callingCode, String phone) {
        return state.lastSmsCode(callingCode, phone);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    static String token(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        String token = null;
        for (String part : cookieHeader.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals("mm-token")) {
                token = part.substring(eq + 1).trim();
            }
        }
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Route route = routes.get(key);
            if (route == null) {
                reply(exchange, 404, envelope(CODE_NOT_FOUND, "No such endpoint: " + key, null));
                return;
            }
            BackendState.Account account = state.accountByToken(token(exchange.getRequestHeaders().getFirst("Cookie")));
            JsonObject envelope;
            try {
                JsonObject body = readJson(exchange.getRequestBody());
                if (routeNeedsLogin.get(key) && account == null) {
                    throw new ApiError(CODE_NOT_LOGGED_IN, "Please log in");
                }
                Object data = route.handle(new Call(account, query(exchange.getRequestURI().getRawQuery()), body));
                envelope = envelope(CODE_OK, "success", data);
            } catch (ApiError e) {
                envelope = envelope(e.code, e.getMessage(), e.data);
            }
            reply(exchange, 200, envelope);
        } catch (RuntimeException e) {
            reply(exchange, 500, envelope(500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        envelope.addProperty("success", code == CODE_OK);
        return envelope;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject envelope) throws IOException {
        byte[] bytes = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        String text = new String(readAll(in), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(CODE_BAD_REQUEST, "Bad JSON body");
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return query;
    }
}
