package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the profile and social tests share: the app started with a fresh account logged in (the
 * home page), other users of the backend replacement, the Me tab and the screens the app starts
 * from there, clicks and a bounded wait.
 */
public final class SocialScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    private static final java.util.Map<Long, String> TOKENS = new java.util.HashMap<>();

    public static BackendServer server;

    private SocialScreens() {
    }

    /**
     * The start with an account logged in: the splash leads to the home page.
     */
    public static Activity home() throws Exception {
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, String.valueOf(NUMBERS.incrementAndGet()));
        initProfile(UserInfoHelper.getToken2(), "Me Myself");
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        assertNotNull("the home page", home);
        return home;
    }

    public static BackendState.Account me() {
        return server.state().account(UserInfoHelper.getUid2());
    }

    /**
     * Another user, signed up by SMS as the app does it, with this nickname.
     */
    public static BackendState.Account user(String nick) throws IOException {
        String phone = String.valueOf(NUMBERS.incrementAndGet());
        post("/user/sms/send", "{\"phone\":\"" + phone + "\",\"callingCode\":966,\"captcha\":\"\"}", "");
        String token = JsonParser.parseString(post("/user/login/sms", "{\"callingCode\":966,\"phone\":\"" + phone
                + "\",\"code\":\"" + server.lastSmsCode(966, phone) + "\"}", "")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("token").get("token").getAsString();
        initProfile(token, nick);
        BackendState.Account account = server.state().accountByPhone(966, phone);
        TOKENS.put(account.uid, token);
        return account;
    }

    /**
     * What a user's app does (another's, or mine for what happened before the test): an API call
     * with his session; the reply's JSON text.
     */
    public static String call(BackendState.Account user, String path, String json) throws IOException {
        return post(path, json, user.uid == UserInfoHelper.getUid2() ? UserInfoHelper.getToken2() : TOKENS.get(user.uid));
    }

    /**
     * The profile a new account fills in on the app's first screen after the login.
     */
    private static void initProfile(String token, String nick) throws IOException {
        post("/user/info/init", "{\"userInfo\":{\"sNick\":\"" + nick + "\",\"iGender\":2,\"iBirthday\":19950505}}", token);
    }

    /**
     * The Me tab of the home page (the last bottom tab), shown.
     */
    public static Fragment meTab(Activity home) throws Exception {
        Fragment container = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        ViewGroup bar = container.getView().findViewById(com.dallevex.keke.R.id.bnv_main_bottom);
        click(bar.getChildAt(bar.getChildCount() - 1));
        waitFor("the Me tab", () -> {
            for (Fragment tab : container.getChildFragmentManager().getFragments()) {
                if (tab.getClass().getSimpleName().equals("MineFragment") && tab.getView() != null && tab.isVisible()) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment tab : container.getChildFragmentManager().getFragments()) {
            if (tab.getClass().getSimpleName().equals("MineFragment")) {
                return tab;
            }
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * A user's profile as the user opens it: the user follows me, and I open him from my fans
     * list on the Me tab (my friends list when I follow him too).
     */
    public static Activity profileOf(Activity home, BackendState.Account user) throws Exception {
        synchronized (server.state()) {
            user.following.add(UserInfoHelper.getUid2());
        }
        boolean friend = me().following.contains(user.uid);
        Fragment me = meTab(home);
        click(me.getView().findViewById(friend ? com.dallevex.keke.R.id.mine_friend_ly : com.dallevex.keke.R.id.mine_fan_ry));
        Activity fans = next(home);
        RecyclerView list = fans.findViewById(com.dallevex.keke.R.id.friendship_list);
        waitFor("the list", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            android.widget.TextView name = holder.itemView.findViewById(com.dallevex.keke.R.id.friendship_name);
            if (name.getText().toString().equals(user.profile.get("sNick").getAsString())) {
                click(holder.itemView);
                return next(fans);
            }
        }
        throw new AssertionError("no " + user.profile.get("sNick") + " among the fans");
    }

    /**
     * Starts the activity the app asked for last, through its lifecycle.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("a started activity", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppBoot.idle(100);
        return activity;
    }

    /**
     * The intent of the activity the app asked for last, left in place for next(), or null.
     */
    public static Intent started(Activity from) {
        Intent intent = shadowOf(from.getApplication()).peekNextStartedActivity();
        return intent;
    }

    public static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppBoot.idle(100);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Clicks the shown text in the dialog on top of this screen (a list row or a button): the
     * text or the first clickable view holding it.
     */
    public static void clickInDialog(Activity activity, String text) throws Exception {
        waitFor("a dialog with \"" + text + "\"", () -> AppBoot.shownText(dialogRoot(activity), text) != null);
        clickText(dialogRoot(activity), text);
    }

    /**
     * Clicks the shown text under the view: the text or the first clickable view holding it.
     */
    public static void clickText(View root, String text) {
        View view = AppBoot.shownText(root, text);
        assertNotNull("\"" + text + "\" shown", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    private static View dialogRoot(Activity activity) {
        View root = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof android.support.v4.app.DialogFragment
                    && ((android.support.v4.app.DialogFragment) fragment).getDialog() != null
                    && ((android.support.v4.app.DialogFragment) fragment).getDialog().isShowing()) {
                root = ((android.support.v4.app.DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return root;
    }

    /**
     * The user's answer to a screen's picture request: "Select photo" in the take-photo dialog,
     * then a picture (a solid image file) chosen in the gallery.
     */
    public static void pickPicture(Activity screen) throws Exception {
        waitFor("the photo source dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        AppBoot.idle(100);
        galleryAnswers(screen);
    }

    /**
     * The gallery's answer to the screen's pick request: a solid image file.
     */
    public static void galleryAnswers(Activity screen) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("a gallery request", pick);
        java.io.File file = java.io.File.createTempFile("picked", ".png", screen.getCacheDir());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        AppBoot.idle(100);
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds (the machine may be busy).
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    private static String post(String path, String json, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        connection.setRequestProperty("Cookie", "mm-token=" + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
