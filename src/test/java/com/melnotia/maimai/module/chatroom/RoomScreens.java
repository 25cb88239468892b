package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.main.HomePageActivity;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What the voice room tests share: accounts made at the backend replacement, the app booted
 * logged in up to the home page, a room entered from the home list as the user taps it, and a
 * bounded wait. The app is booted once a test class (its statics live for the process).
 */
final class RoomScreens {

    private static final java.util.Map<Long, String> PHONES = new java.util.HashMap<>();
    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    private RoomScreens() {
    }

    static BackendServer backend() throws IOException {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        return server;
    }

    /**
     * A new account signed in at the backend (its own room has the account's uid); the nickname
     * is set on its profile. Returns the uid.
     */
    static long account(BackendServer server, String nick) throws IOException {
        String phone = String.valueOf(NUMBERS.incrementAndGet());
        long uid = token(server, phone).get("uid").getAsLong();
        server.state().account(uid).profile.addProperty("sNick", nick);
        PHONES.put(uid, phone);
        return uid;
    }

    /**
     * The app started with a new account logged in, on its home page.
     */
    static FragmentActivity home(BackendServer server, String nick) throws Exception {
        return home(server, account(server, nick));
    }

    /**
     * The app started with this account logged in, on its home page.
     */
    static FragmentActivity home(BackendServer server, long uid) throws Exception {
        JsonObject token = token(server, PHONES.get(uid));
        Application app = AppBoot.bootApp();
        UserInfoHelper.setUid2(token.get("uid").getAsLong());
        UserInfoHelper.setToken2(token.get("token").getAsString());
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        assertNotNull(home);
        assertEquals(HomePageActivity.class, home.getClass());
        return (FragmentActivity) home;
    }

    /**
     * Taps the room of this name in the home list and starts the screen it opens.
     */
    static VoiceChatActivity enterFromList(FragmentActivity home, String roomName) throws Exception {
        waitFor("room " + roomName + " in the home list", () -> row(home.getWindow().getDecorView(), roomName) != null);
        assertTrue(row(home.getWindow().getDecorView(), roomName).performClick());
        AppBoot.idle(200);
        Activity next = AppBoot.next(home.getApplication());
        assertNotNull("no screen started", next);
        assertEquals(VoiceChatActivity.class, next.getClass());
        AppBoot.idle(500);
        return (VoiceChatActivity) next;
    }

    /**
     * The list row (a RecyclerView's child) that shows this text.
     */
    private static View row(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            View child = view;
            while (child.getParent() instanceof View && !(child.getParent() instanceof RecyclerView)) {
                child = (View) child.getParent();
            }
            return child.getParent() instanceof RecyclerView ? child : null;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static ChatRoomFragment room(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatRoomFragment) {
                return (ChatRoomFragment) fragment;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return AppBoot.visibleTexts(activity).contains(text);
    }

    /**
     * Whether a row of the room's chat list shows this text.
     */
    static boolean chatShows(Activity activity, String text) {
        return has(activity.findViewById(com.dallevex.keke.R.id.barrage_chat_list), text);
    }

    /**
     * Draws the screen as the display would, frame after frame while the looper runs: views that
     * animate in draw (a drawer sliding open) move on only when drawn.
     */
    static void drawFrame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        bitmap.recycle();
    }

    /**
     * Taps the row or button of the dialog shown last that shows this text.
     */
    static void clickInDialog(String text) {
        AppBoot.idle(200);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = AppBoot.shownText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        AppBoot.idle(100);
    }

    /**
     * The text view of a chat row that shows this text.
     */
    static TextView chatLine(Activity activity, String text) {
        View view = AppBoot.shownText(activity.findViewById(com.dallevex.keke.R.id.barrage_chat_list), text);
        assertNotNull("no chat line " + text, view);
        return (TextView) view;
    }

    /**
     * Long-presses the chat row's part that shows this text.
     */
    static void longPressChatLine(Activity activity, String text) {
        View view = AppBoot.shownText(activity.findViewById(com.dallevex.keke.R.id.barrage_chat_list), text);
        assertNotNull("no chat line " + text, view);
        while (!view.performLongClick() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppBoot.idle(100);
    }

    static boolean has(View view, String text) {
        return AppBoot.shownText(view, text) != null;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 10000, condition);
    }

    /**
     * Runs the main looper until the condition holds, for at most this many milliseconds.
     */
    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    /**
     * Another user's request at the backend (as his own app would send it): this account, signed
     * in, posts the body to the path.
     */
    static JsonObject postAs(BackendServer server, long uid, String path, String json) throws IOException {
        return call(server, session(server, PHONES.get(uid)), path, json);
    }

    /**
     * Another user's phone in the room: signed in with this session token, its IM connection
     * subscribed to the room (as entering the room does). Close it when done.
     */
    static org.java_websocket.client.WebSocketClient visitor(BackendServer server, String token, long roomId) throws Exception {
        org.java_websocket.client.WebSocketClient phone = new org.java_websocket.client.WebSocketClient(
                new java.net.URI(server.wsUrl()), java.util.Collections.singletonMap("Cookie", "mm-token=" + token)) {
            @Override
            public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
                send("{\"header\":{\"command\":12,\"messageId\":1},\"body\":\"{\\\"roomId\\\":" + roomId + "}\"}");
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        assertTrue(phone.connectBlocking());
        long uid = server.state().accountByToken(token).uid;
        waitFor("the visitor in the room", () -> server.im().subscribedRoom(uid) == roomId);
        return phone;
    }

    private static JsonObject token(BackendServer server, String phone) throws IOException {
        call(server, null, "/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":966,\"captcha\":\"\"}");
        String code = server.lastSmsCode(966, phone);
        return call(server, null, "/user/login/sms", "{\"callingCode\":966,\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}")
                .getAsJsonObject("data").getAsJsonObject("token");
    }

    /**
     * A user signing in on his own phone, as the SMS login screen does: his session token.
     */
    static String session(BackendServer server, String phone) throws IOException {
        return token(server, phone).get("token").getAsString();
    }

    /**
     * An API call from the phone of the user with this session token (null: signed out); the reply
     * must succeed.
     */
    static JsonObject call(BackendServer server, String token, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) {
            request.header("Cookie", "mm-token=" + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(path + ": " + reply, 200, reply.get("code").getAsInt());
            return reply;
        }
    }
}
