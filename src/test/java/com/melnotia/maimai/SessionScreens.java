package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the session tests share: an account logged in through the backend replacement and the app
 * started from its launcher to the home page, screens started from the intent the app sent, and a
 * bounded wait.
 */
final class SessionScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    static final String PASSWORD = "pass-word-1";

    private SessionScreens() {
    }

    static String newPhone() {
        return String.valueOf(NUMBERS.incrementAndGet());
    }

    /**
     * Boots the app against the backend with a new account (with a password) logged in, and
     * starts it from the launcher: the splash leads to the home page, which is returned.
     */
    static Activity home(BackendServer server, String phone) throws Exception {
        logIn(server, phone);
        return launch();
    }

    /**
     * Boots the app against the backend with a new account (with a password) logged in.
     */
    static void logIn(BackendServer server, String phone) throws Exception {
        AppBoot.storeUrlConfig(server);
        AppBoot.bootApp();
        register(server, phone);
        JsonObject token = logInElsewhere(server, phone);
        UserInfoHelper.setUid2(token.get("uid").getAsLong());
        UserInfoHelper.setToken2(token.get("token").getAsString());
    }

    /**
     * An account with the tests' password, made as the app's register flow makes one.
     */
    static void register(BackendServer server, String phone) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("callingCode", 966);
        body.addProperty("phone", phone);
        post(server, "/user/sms/send", body);
        body.addProperty("code", server.lastSmsCode(966, phone));
        JsonObject register = new JsonObject();
        register.addProperty("sessionId", post(server, "/user/sms/verify", body).get("data").getAsString());
        register.addProperty("password", PASSWORD);
        post(server, "/user/password/register", register);
    }

    /**
     * Starts the app from the launcher with the session stored: the splash leads to the home
     * page, which is returned.
     */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.launch(app);
        Intent[] next = new Intent[1];
        waitFor("the home page", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /**
     * A password login of the account as another device makes it; returns the new session.
     */
    static JsonObject logInElsewhere(BackendServer server, String phone) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("callingCode", 966);
        body.addProperty("phone", phone);
        body.addProperty("password", PASSWORD);
        return post(server, "/user/login/password", body).getAsJsonObject("data");
    }

    private static JsonObject post(BackendServer server, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(path + ": " + reply, 200, reply.get("code").getAsInt());
            return reply;
        }
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppBoot.idle(100);
        return activity;
    }

    /**
     * The next screen the app starts, waited for; asserts its class.
     */
    static Intent nextStarted(Application app, Class<? extends Activity> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    static void click(View view) {
        assertTrue("clickable", view.performClick());
        AppBoot.idle(100);
    }
}
