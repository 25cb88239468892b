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
        long uid = token(server, String.valueOf(NUMBERS.incrementAndGet())).get("uid").getAsLong();
        server.state().account(uid).profile.addProperty("sNick", nick);
        return uid;
    }

    /**
     * The app started with a new account logged in, on its home page.
     */
    static FragmentActivity home(BackendServer server, String nick) throws Exception {
        JsonObject token = token(server, String.valueOf(NUMBERS.incrementAndGet()));
        server.state().account(token.get("uid").getAsLong()).profile.addProperty("sNick", nick);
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

    private static boolean has(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    private static JsonObject token(BackendServer server, String phone) throws IOException {
        post(server, "/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":966,\"captcha\":\"\"}");
        String code = server.lastSmsCode(966, phone);
        return post(server, "/user/login/sms", "{\"callingCode\":966,\"phone\":\"" + phone + "\",\"code\":\"" + code + "\"}")
                .getAsJsonObject("data").getAsJsonObject("token");
    }

    private static JsonObject post(BackendServer server, String path, String json) throws IOException {
        Request request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
