// Stand-in for the app's backend: the account and profile endpoints (LoginApi's sign-in and
// sign-up calls with the image code a repeated SMS send asks for, /user/login and the /user/info...
// calls of MaiMaiAgent).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static backend.BackendServer.CODE_BAD_REQUEST;
import static backend.BackendServer.CODE_NOT_FOUND;

final class UserApi {

    /**
     * The frozen-sending code LoginCodeActivity knows: a new code was asked for within the resend
     * interval.
     */
    static final int CODE_SMS_FROZEN = 10004;
    static final int PHONE_HAS_PASSWORD = 1;
    static final int PHONE_NEW = -1;
    static final int PHONE_NO_PASSWORD = 2;
    /**
     * Notify uri 1104, RoomUserInfoNotify (MessageDispatcher).
     */
    static final long URI_ROOM_USER_INFO = 1104;
    /**
     * The coins a new user gets for the invitation code of a user the backend knows.
     */
    static final long INVITATION_REWARD = 100;

    /**
     * Profile fields a user may change through /user/info/update.
     */
    private static final String[] EDITABLE = {"sNick", "sSign", "iGender", "iBirthday", "sCity", "sCountry",
            "sLanguage", "sEmail"};

    private final BackendServer server;
    private final BackendState state;

    private UserApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(BackendServer server) {
        final UserApi api = new UserApi(server);
        server.route("GET", "/user/phone/check", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.checkPhone(call);
            }
        });
        server.route("POST", "/user/sms/send", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.sendSmsCode(call);
            }
        });
        server.route("POST", "/user/sms/verify", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.verifySmsCode(call);
            }
        });
        server.route("POST", "/user/login/sms", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.loginWithCode(call);
            }
        });
        server.route("POST", "/user/login/password", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.loginWithPassword(call);
            }
        });
        server.route("POST", "/user/password/register", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.registerPassword(call);
            }
        });
        server.route("POST", "/user/password/reset", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.resetPassword(call);
            }
        });
        server.route("POST", "/user/login/third", false, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.loginWithType(call);
            }
        });
        server.route("POST", "/user/info/init", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.initUserInfo(call);
            }
        });
        server.route("POST", "/user/login", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.userLogin(call);
            }
        });
        server.route("GET", "/user/info", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.userInfo(call);
            }
        });
        server.route("POST", "/user/info/update", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.updateUserInfo(call);
            }
        });
        server.route("POST", "/user/avatar/update", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                return api.updateAvatar(call);
            }
        });
        server.route("POST", "/api/reportFcmToken", true, new BackendServer.Route() {
            @Override
            public Object handle(BackendServer.Call call) {
                call.account.fcmToken = call.string("token");
                return null;
            }
        });
        server.route("GET", "/user/silent", true, call -> ConfigApi.object("silentAt",
                call.account.profile.get("silentTime")));
    }

    // ------------------------------------------------------------------------------------------
    // sign-up and sign-in

    private static int callingCode(String value) {
        try {
            int code = Integer.parseInt(value == null ? "" : value.trim());
            if (code > 0) {
                return code;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid country code");
    }

    private static String phone(String value) {
        if (value == null || !value.trim().matches("[0-9]{4,20}")) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid phone number");
        }
        return value.trim();
    }

    private static void checkPasswordRule(String password) {
        if (password == null || password.length() < 8 || password.length() > 16) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The password must have 8 to 16 characters");
        }
    }

    private Object checkPhone(BackendServer.Call call) {
        BackendState.Account account = state.accountByPhone(callingCode(call.query("callingCode")),
                phone(call.query("phone")));
        if (account == null) {
            return PHONE_NEW;
        }
        return account.hasPassword() ? PHONE_HAS_PASSWORD : PHONE_NO_PASSWORD;
    }

    private Object sendSmsCode(BackendServer.Call call) {
        int callingCode = callingCode(call.string("callingCode"));
        String phone = phone(call.string("phone"));
        // A number asking again while its last code is unused types the code of a picture first.
        if (state.lastSmsCode(callingCode, phone) != null && !state.useCaptcha(callingCode, phone, call.string("captcha"))) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter the code in the picture",
                    ConfigApi.object("needCaptcha", true, "sessionId", state.newCaptcha(callingCode, phone)));
        }
        String code = state.newSmsCode(callingCode, phone);
        if (code == null) {
            throw new BackendServer.ApiError(CODE_SMS_FROZEN, "Too many codes, please try again later");
        }
        JsonObject data = new JsonObject();
        data.addProperty("needCaptcha", false);
        return data;
    }

    /**
     * GET /api/captcha?sessionId=: the picture (PNG) of the session's image code; 404 for an
     * unknown session.
     */
    static void captcha(BackendState state, HttpExchange exchange) throws IOException {
        String text = state.captchaText(BackendServer.query(exchange.getRequestURI().getRawQuery()).get("sessionId"));
        if (text == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        g.setColor(new Color(0x333333));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
        g.drawString(text, 14, 33);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    private Object verifySmsCode(BackendServer.Call call) {
        int callingCode = callingCode(call.string("callingCode"));
        String phone = phone(call.string("phone"));
        if (!state.useSmsCode(callingCode, phone, call.string("code"))) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Wrong verification code");
        }
        return state.newSmsSession(callingCode, phone);
    }

    private Object loginWithCode(BackendServer.Call call) {
        int callingCode = callingCode(call.string("callingCode"));
        String phone = phone(call.string("phone"));
        if (!state.useSmsCode(callingCode, phone, call.string("code"))) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Wrong verification code");
        }
        BackendState.Account account = state.accountByPhone(callingCode, phone);
        if (account == null) {
            account = state.createPhoneAccount(callingCode, phone);
        }
        return loginResult(account);
    }

    private Object loginWithPassword(BackendServer.Call call) {
        int callingCode = callingCode(call.string("callingCode"));
        String phone = phone(call.string("phone"));
        BackendState.Account account = state.accountByPhone(callingCode, phone);
        if (account == null || !state.checkPassword(account, call.string("password"))) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Incorrect phone number or password");
        }
        return login(account);
    }

    private Object registerPassword(BackendServer.Call call) {
        String password = call.string("password");
        checkPasswordRule(password);
        String phoneKey = state.useSmsSession(call.string("sessionId"));
        if (phoneKey == null) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The verification has expired, please get a new code");
        }
        BackendState.Account account = state.accountByPhoneKey(phoneKey);
        if (account != null && account.hasPassword()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This phone number is already registered");
        }
        if (account == null) {
            account = state.createPhoneAccount(phoneKey);
        }
        state.setPassword(account, password);
        return login(account);
    }

    private Object resetPassword(BackendServer.Call call) {
        String password = call.string("password");
        checkPasswordRule(password);
        String phoneKey = state.useSmsSession(call.string("sessionId"));
        if (phoneKey == null) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "The verification has expired, please get a new code");
        }
        BackendState.Account account = state.accountByPhoneKey(phoneKey);
        if (account == null) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "This phone number is not registered");
        }
        state.setPassword(account, password);
        return login(account);
    }

    /**
     * A third-party sign-in (LoginType 11 Facebook, 12 Twitter, 13 Google, 14 Snapchat): the
     * account is the one of the provider's user id (openId, else the token the provider gave).
     */
    private Object loginWithType(BackendServer.Call call) {
        int type = (int) call.number("type");
        if (type < 11 || type > 14) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Unsupported login type");
        }
        String accessToken = call.string("accessToken");
        if (accessToken == null || accessToken.isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Sign-in failed, please try again");
        }
        String openId = call.string("openId");
        if (openId == null || openId.isEmpty()) {
            openId = accessToken;
        }
        BackendState.Account account = state.accountByThirdParty(type, openId);
        if (account == null) {
            account = state.createThirdPartyAccount(type, openId, call.string("nickName"));
        }
        return loginResult(account);
    }

    /**
     * Opens a session (LoginTokenBean); the account's earlier sessions end, and their websocket
     * gets FORCE_LOGOUT.
     */
    private JsonObject login(BackendState.Account account) {
        server.im.forceLogout(state.endSessions(account.uid));
        BackendState.Session session = state.newSession(account);
        JsonObject token = new JsonObject();
        token.addProperty("token", session.token);
        token.addProperty("issueTime", session.issueTime);
        token.addProperty("timeout", BackendState.TOKEN_TIMEOUT_SECONDS);
        token.addProperty("uid", account.uid);
        return token;
    }

    /**
     * LoginResultBean: the account, the session and whether the user still has to set a profile.
     */
    private JsonObject loginResult(BackendState.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("sessionUid", String.valueOf(account.uid));
        user.addProperty("mmId", account.profile.get("iMMId").getAsLong());
        user.addProperty("nickname", account.profile.get("sNick").getAsString());
        user.addProperty("mcoin", 0L);
        user.addProperty("orderAmount", 0L);
        user.addProperty("isSelect", true);
        JsonArray users = new JsonArray();
        users.add(user);
        JsonObject result = new JsonObject();
        result.add("users", users);
        result.add("token", login(account));
        result.addProperty("newUser", account.newUser);
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // profile

    private Object initUserInfo(BackendServer.Call call) {
        JsonObject info = call.object("userInfo");
        if (info == null) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Missing profile");
        }
        String nick = string(info, "sNick");
        int gender = info.has("iGender") ? info.get("iGender").getAsInt() : 0;
        if (nick == null || nick.trim().isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter a nickname");
        }
        if (gender != 1 && gender != 2) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please choose a gender");
        }
        BackendState.Account account = call.account;
        BackendState.Account inviter = inviter(call.string("invitationCode"));
        boolean reward;
        synchronized (state) {
            reward = account.newUser && inviter != null && inviter != account;
            if (reward) {
                account.balance += INVITATION_REWARD;
            }
            account.profile.addProperty("sNick", nick.trim());
            account.profile.addProperty("iGender", gender);
            String avatar = string(info, "sAvatar");
            if (avatar != null && !avatar.isEmpty()) {
                account.profile.addProperty("sAvatar", avatar);
            }
            if (info.has("iBirthday") && info.get("iBirthday").getAsInt() > 0) {
                account.profile.add("iBirthday", info.get("iBirthday"));
            }
            account.newUser = false;
        }
        JsonObject rsp = new JsonObject();
        rsp.addProperty("hasReward", reward);
        return rsp;
    }

    /**
     * The account whose id (iMMId) is the invitation code, or null.
     */
    private BackendState.Account inviter(String code) {
        synchronized (state) {
            for (BackendState.Account account : state.accounts.values()) {
                if (code != null && account.profile.get("iMMId").getAsString().equals(code.trim())) {
                    return account;
                }
            }
            return null;
        }
    }

    /**
     * LoginGetUserRsp: the logged-in user, his profile and his own room (room id = uid).
     */
    private Object userLogin(BackendServer.Call call) {
        BackendState.Account account = call.account;
        JsonObject id = new JsonObject();
        id.addProperty("lUid", account.uid);
        JsonObject rsp = new JsonObject();
        rsp.addProperty("bMMNew", account.newUser);
        rsp.addProperty("eCode", 0);
        rsp.addProperty("lRoomId", account.uid);
        rsp.add("tUserInfo", profile(account));
        rsp.add("tId", id);
        rsp.addProperty("jumpRoomId", 0L);
        rsp.addProperty("iTime", (int) (System.currentTimeMillis() / 1000));
        return rsp;
    }

    private Object userInfo(BackendServer.Call call) {
        long uid = call.queryLong("uid");
        BackendState.Account account = uid == 0 ? call.account : state.account(uid);
        if (account == null) {
            throw new BackendServer.ApiError(CODE_NOT_FOUND, "User not found");
        }
        return infoRsp(account);
    }

    /**
     * The body is the user's UserInfo; only the editable fields it carries are taken.
     */
    private Object updateUserInfo(BackendServer.Call call) {
        JsonObject info = call.body;
        if (info.has("sNick") && (string(info, "sNick") == null || string(info, "sNick").trim().isEmpty())) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Please enter a nickname");
        }
        if (info.has("iGender") && (info.get("iGender").getAsInt() < 0 || info.get("iGender").getAsInt() > 2)) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Invalid gender");
        }
        BackendState.Account account = call.account;
        synchronized (state) {
            for (String key : EDITABLE) {
                JsonElement value = info.get(key);
                if (value != null && !value.isJsonNull()) {
                    account.profile.add(key, key.equals("sNick") ? new JsonPrimitive(value.getAsString().trim()) : value);
                }
            }
        }
        pushRoomUserInfo(account);
        return infoRsp(account);
    }

    private Object updateAvatar(BackendServer.Call call) {
        String avatar = call.string("avatar");
        if (avatar == null || avatar.isEmpty()) {
            throw new BackendServer.ApiError(CODE_BAD_REQUEST, "Missing avatar");
        }
        synchronized (state) {
            call.account.profile.addProperty("sAvatar", avatar);
        }
        pushRoomUserInfo(call.account);
        return infoRsp(call.account);
    }

    /**
     * GetUserInfoRsp / UpdateMUserInfoRsp: {tInfo: UserInfo}.
     */
    private JsonObject infoRsp(BackendState.Account account) {
        JsonObject rsp = new JsonObject();
        rsp.add("tInfo", profile(account));
        return rsp;
    }

    private JsonObject profile(BackendState.Account account) {
        synchronized (state) {
            JsonObject profile = account.profile.deepCopy();
            profile.addProperty("pkGameGolds", account.balance);
            return profile;
        }
    }

    /**
     * The RoomUserInfo of a user as the room notifies carry it.
     */
    static JsonObject roomUserInfo(BackendState state, BackendState.Account account) {
        synchronized (state) {
            JsonObject p = account.profile;
            JsonObject info = new JsonObject();
            info.addProperty("lUid", account.uid);
            info.add("sNickName", p.get("sNick"));
            info.add("sAvatar", p.get("sAvatar"));
            info.add("iMMId", p.get("iMMId"));
            info.add("iRichLevel", p.get("iRichLevel"));
            info.add("iCharmLevel", p.get("iCharmLevel"));
            info.addProperty("likeValue", 0L);
            // The mount equipped, if any: the client plays an entry horse only for one it is given.
            info.add("horse", account.horse == null ? JsonNull.INSTANCE : account.horse);
            return info;
        }
    }

    /**
     * A changed nickname or avatar reaches the room the user is in and his own room (whose owner
     * he is): RoomUserInfoNotify to their subscribers.
     */
    private void pushRoomUserInfo(BackendState.Account account) {
        JsonObject notify = new JsonObject();
        notify.add("tInfo", roomUserInfo(state, account));
        long inRoom = server.im.subscribedRoom(account.uid);
        server.im.push(inRoom, URI_ROOM_USER_INFO, notify);
        if (inRoom != account.uid) {
            server.im.push(account.uid, URI_ROOM_USER_INFO, notify);
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
