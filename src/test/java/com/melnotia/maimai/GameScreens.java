package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, String.valueOf(NUMBERS.incrementAndGet()));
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    public static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppBoot.idle(100);
    }
}
