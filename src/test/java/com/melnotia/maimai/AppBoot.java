package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start as a user meets it, for the start command and the start tests: the backend
 * replacement, its URL config stored as the app's setting, the app's Application and screens run
 * by Robolectric, and what a screen shows. The test class needs @LazyApplication(LazyLoad.ON), so
 * that the Application is created only by {@link #bootApp()}, after the setting is stored.
 */
public final class AppBoot {

    private static final String PACKAGE = "com.dallevex.keke";

    private AppBoot() {
    }

    private static BackendServer server;

    /**
     * The backend replacement, started on first use and kept for the test run: the app fixes its
     * URLs once per process (ServerConfig.UrlConstants), so every start in the run talks to this
     * one server.
     */
    public static synchronized BackendServer backend() throws IOException {
        if (server == null) {
            server = new BackendServer();
            server.start();
        }
        return server;
    }

    /**
     * Stores the server's URL config as AppState.urlConfig (key "_urlConfig" of the default
     * preferences, as ServerConfig keeps the remote-config key "base"), before the app exists:
     * ServerConfig reads it once, when the Application starts.
     */
    public static void storeUrlConfig(BackendServer server) throws IOException {
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        String json = new Gson().toJson(server.urlConfig());
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"_urlConfig\">" + escape(json) + "</string>\n</map>\n";
        Files.write(prefs.resolve(PACKAGE + "_preferences.xml"), xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates the manifest's Application. The start permissions are granted as the user grants
     * them on the splash's request.
     */
    public static Application bootApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Permissions.phoneStoragePermissions);
        idle(200);
        return app;
    }

    /**
     * Starts the manifest's launcher activity through create, start, resume; its delayed work
     * waits for {@link #idle(long)}.
     */
    public static Activity launch(Application app) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity that the app asked for last, if any, through its lifecycle.
     */
    public static Activity next(Application app) throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Runs the main looper for about this long, so that delayed messages come due and the
     * replies of the background and network work get delivered.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The shown text view with this text under root (a screen's or a dialog's view), or null.
     */
    public static TextView shownText(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the screen's shown text views, in layout order.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the screen into a PNG file (needs Robolectric's native graphics).
     */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String describe(Activity activity) {
        return activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + "\n  texts: " + visibleTexts(activity);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * An account logged in through the backend replacement, as the SMS login screen leaves it:
     * signs in with the phone number and the code the backend sent, then stores uid and token.
     */
    public static void logIn(int callingCode, String phone) throws IOException {
        post("/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":" + callingCode + ",\"captcha\":\"\"}");
        String code = server.lastSmsCode(callingCode, phone);
        JsonObject token = post("/user/login/sms", "{\"callingCode\":" + callingCode + ",\"phone\":\"" + phone
                + "\",\"code\":\"" + code + "\"}").getAsJsonObject("data").getAsJsonObject("token");
        UserInfoHelper.setUid2(token.get("uid").getAsLong());
        UserInfoHelper.setToken2(token.get("token").getAsString());
    }

    private static JsonObject post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
