package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.module.chatroom.EnterRoomHelper;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;

/**
 * What the room game tests share: the app booted and logged in against the backend replacement
 * (as AppBoot does), the home page reached from the splash, other users who act straight against
 * the backend (as their own phones would), and a bounded wait.
 */
public final class GameScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(700000000L + System.currentTimeMillis() % 90000000L);

    private GameScreens() {
    }

    /**
     * The backend, the app booted against it, a new account logged in, the splash run to the
     * home page; returns the home page.
     */
    public static Activity bootToHome() throws Exception {
        return bootToHome(0);
    }

    /**
     * The same, with this balance credited to the new account before the app loads its info.
     */
    public static Activity bootToHome(long balance) throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, String.valueOf(NUMBERS.incrementAndGet()));
        server.state().credit(UserInfoHelper.getUid2(), balance);
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        AppBoot.idle(300);
        return home;
    }

    /**
     * Another user, logged in on his own phone: his session token.
     */
    public static String otherUser() throws IOException {
        String phone = String.valueOf(NUMBERS.incrementAndGet());
        call(null, "POST", "/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":966,\"captcha\":\"\"}");
        String code = AppBoot.backend().lastSmsCode(966, phone);
        return call(null, "POST", "/user/login/sms", "{\"callingCode\":966,\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}")
                .getAsJsonObject("data").getAsJsonObject("token").get("token").getAsString();
    }

    public static long uid(String token) throws IOException {
        return AppBoot.backend().state().accountByToken(token).uid;
    }

    /**
     * One API call as the user of the token; returns the envelope.
     */
    public static JsonObject call(String token, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(AppBoot.backend().apiUrl() + path);
        if (token != null) {
            request.header("Cookie", "mm-token=" + token);
        }
        if ("POST".equals(method)) {
            request.post(RequestBody.create(MediaType.get("application/json"), json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    /**
     * From the home page into the user's own voice room (EnterRoomHelper, as the room entries
     * call it), once the room has loaded and the backend counts him in.
     */
    public static VoiceChatActivity enterOwnRoom(Activity home) throws Exception {
        return enterRoom(home, UserInfoHelper.getUid2());
    }

    public static VoiceChatActivity enterRoom(Activity home, long roomId) throws Exception {
        long uid = UserInfoHelper.getUid2();
        EnterRoomHelper.confirmEnterRoom((FragmentActivity) home, roomId);
        VoiceChatActivity room = (VoiceChatActivity) AppBoot.next(home.getApplication());
        waitFor("the room", () -> RoomManagerUtils.getCurrentRoom() != null
                && AppBoot.backend().state().room(roomId).members.contains(uid));
        return room;
    }

    /**
     * The shown dialog's view, the latest one first shown.
     */
    public static View latestDialog() {
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Waits for the latest dialog to show this text, then taps it.
     */
    public static void tapInDialog(String text) throws Exception {
        waitFor("\"" + text + "\" in a dialog", () -> latestDialog() != null && AppBoot.shownText(latestDialog(), text) != null);
        clickText(latestDialog(), text);
    }

    /**
     * Opens the room's game banner and taps the game's entry in it.
     */
    public static void openGame(Activity room, int entryId) throws Exception {
        click(room.findViewById(com.dallevex.keke.R.id.btn_room_game));
        final View entry = room.findViewById(entryId);
        waitFor("the game entry", entry::isShown);
        click(entry);
    }

    /**
     * Another user with this nickname who is in the room (as his own phone entered it); his
     * session token.
     */
    public static String otherUserInRoom(String nick, long roomId) throws IOException {
        String token = otherUser();
        BackendServer server = AppBoot.backend();
        server.state().account(uid(token)).profile.addProperty("sNick", nick);
        synchronized (server.state()) {
            server.state().room(roomId).members.add(uid(token));
        }
        return token;
    }

    /**
     * Taps the shown text view with this text under the root (a screen's or a dialog's view).
     */
    public static void clickText(View root, String text) {
        TextView view = AppBoot.shownText(root, text);
        assertTrue("no \"" + text + "\" shown", view != null);
        click(view);
    }

    public static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppBoot.idle(100);
    }
}
