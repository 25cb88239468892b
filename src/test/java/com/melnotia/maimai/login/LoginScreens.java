package com.melnotia.maimai.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.AppBoot;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the login tests share: the app booted against the backend replacement (as AppBoot does),
 * screens started from the intent the previous screen sends, typing into the login widgets, and a
 * bounded wait for the background and network work.
 */
final class LoginScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(500000000L + System.currentTimeMillis() % 90000000L);

    private LoginScreens() {
    }

    /**
     * The one backend of the run, its URL config stored before the Application is created, then
     * the app booted (KitoApplication applies the stored URL config).
     */
    static BackendServer boot() throws IOException {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        AppBoot.bootApp();
        return server;
    }

    /**
     * A number the backend has not seen, so each test has its own account and SMS interval.
     */
    static String newPhone() {
        return String.valueOf(NUMBERS.incrementAndGet());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppBoot.idle(100);
        return activity;
    }

    /**
     * The intent the app has just started from this context.
     */
    static Intent nextStarted(Application app) {
        return shadowOf(app).getNextStartedActivity();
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

    /**
     * The shown texts under a view (a screen's or a dialog's decor view), in layout order.
     */
    static List<TextView> texts(View view) {
        List<TextView> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static TextView text(View root, String text) {
        for (TextView view : texts(root)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }

    /**
     * Types into a PasswordLayout (its text field is its only child).
     */
    static void typePassword(Activity activity, int id, String text) {
        ((EditText) ((ViewGroup) activity.findViewById(id)).getChildAt(0)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("clickable " + activity.getResources().getResourceEntryName(id), view.performClick());
        AppBoot.idle(100);
    }

    /**
     * An account with a password, made as the app's register flow makes one (send, verify,
     * register), straight against the backend: the setup of the tests that need a known number.
     */
    static void registerAccount(BackendServer server, int callingCode, String phone, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("callingCode", callingCode);
        body.addProperty("phone", phone);
        post(server, "/user/sms/send", body);
        body.addProperty("code", server.lastSmsCode(callingCode, phone));
        String sessionId = post(server, "/user/sms/verify", body).get("data").getAsString();
        JsonObject register = new JsonObject();
        register.addProperty("sessionId", sessionId);
        register.addProperty("password", password);
        post(server, "/user/password/register", register);
    }

    private static JsonObject post(BackendServer server, String path, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JsonObject reply = JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
            assertEquals(path + ": " + reply, 200, reply.get("code").getAsInt());
            return reply;
        }
    }
}
