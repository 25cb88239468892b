package com.melnotia.maimai.module.tablive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;
import backend.BackendState;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the live tab tests share: an account logged in through the backend replacement, the app
 * started from its launcher to the home page, the live tab chosen in the bottom bar, and a bounded
 * wait for the network work.
 */
public final class LiveScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    private static final Map<Long, String> TOKENS = new HashMap<>();
    private static ActivityController<HomePageActivity> homeController;

    private LiveScreens() {
    }

    /**
     * What another user's app asks of the backend (that user's session): the envelope's data;
     * a refusal fails the test.
     */
    public static JsonElement call(BackendServer server, long uid, String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.apiUrl() + path).header("Cookie", "mm-token=" + TOKENS.get(uid))
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertTrue(path + ": " + reply, reply.get("success").getAsBoolean());
            return reply.get("data");
        }
    }

    /**
     * The user comes back to the home page (the page on top of it closed).
     */
    public static void backHome() {
        homeController.pause().resume();
        AppBoot.idle(200);
    }

    /**
     * Starts the activity the app asked for last, through its lifecycle.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Class<T> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * The one backend of the run, its URL config stored, then the app booted.
     */
    public static BackendServer boot() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        AppBoot.bootApp();
        return server;
    }

    /**
     * A new account made through the backend's SMS login, with a complete profile.
     */
    public static BackendState.Account newAccount(BackendServer server, String nick) throws Exception {
        String phone = String.valueOf(NUMBERS.incrementAndGet());
        AppBoot.logIn(966, phone);
        BackendState.Account account = server.state().accountByPhone(966, phone);
        TOKENS.put(account.uid, UserInfoHelper.getToken2());
        synchronized (server.state()) {
            account.profile.addProperty("sNick", nick);
            account.profile.addProperty("sAvatar", "https://cdn.example/" + nick + ".png");
            account.profile.addProperty("iBirthday", 19990101);
            account.profile.addProperty("iGender", 1);
        }
        return account;
    }

    /**
     * The app booted and logged in as the account (the last one made), from the launcher to the
     * home page.
     */
    public static HomePageActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.launch(app);
        AppBoot.idle(500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().equals(HomePageActivity.class.getName()));
        homeController = Robolectric.buildActivity(HomePageActivity.class, next).setup();
        AppBoot.idle(300);
        return homeController.get();
    }

    /**
     * The home page with the live tab chosen in the bottom bar.
     */
    public static TabLiveFragment liveTab(HomePageActivity home) throws Exception {
        ViewGroup bar = home.findViewById(R.id.bnv_main_bottom);
        assertTrue(bar.getChildAt(1).performClick());
        Fragment container = home.getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        waitFor("the live tab", () -> container.getChildFragmentManager().findFragmentByTag("TabLiveFragment") != null
                && container.getChildFragmentManager().findFragmentByTag("TabLiveFragment").getView() != null);
        return (TabLiveFragment) container.getChildFragmentManager().findFragmentByTag("TabLiveFragment");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Clicks the shown text view with this text under the root.
     */
    public static void clickText(View root, String text) {
        TextView found = AppBoot.shownText(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        click(found);
    }

    /**
     * The host list, as the user opens it: the live tab, then its "1v1 chat" title.
     */
    public static HostListFragment hostList(HomePageActivity home) throws Exception {
        TabLiveFragment tab = liveTab(home);
        clickText(tab.getView().findViewById(R.id.live_header), "1v1 chat");
        LiveTabFragment live = child(tab, LiveTabFragment.class);
        waitFor("the host pages", () -> live.getView() != null && live.getView().isShown());
        HostListFragment list = child(live, HostListFragment.class);
        waitFor("the host list", () -> list.getView() != null && list.getView().isShown());
        return list;
    }

    /**
     * A page of the host hub, as a host opens it: the host list, then the page's title in the
     * hub header.
     */
    public static <T extends Fragment> T hostPage(HomePageActivity home, String title, Class<T> type) throws Exception {
        HostListFragment list = hostList(home);
        LiveTabFragment live = (LiveTabFragment) list.getParentFragment();
        View header = live.getView().findViewById(R.id.live_header);
        waitFor("the hub header", header::isShown);
        clickText(header, title);
        T page = child(live, type);
        waitFor(title, () -> page.getView() != null && page.getView().isShown());
        return page;
    }

    /**
     * The dialog fragment of this type that the fragment shows, once its view is there.
     */
    public static <T extends Fragment> T dialog(Fragment owner, Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> {
            T dialog = shown(owner.getChildFragmentManager(), type);
            return dialog != null && dialog.getView() != null;
        });
        return shown(owner.getChildFragmentManager(), type);
    }

    /**
     * A page of the party page (the live tab's first shown page), by its title.
     */
    public static <T extends Fragment> T partyPage(HomePageActivity home, String title, Class<T> type) throws Exception {
        TabLiveFragment tab = liveTab(home);
        PartyFragment party = child(tab, PartyFragment.class);
        waitFor("the party page", () -> party.getView() != null && party.getView().isShown());
        clickText(party.getView().findViewById(R.id.live_header), title);
        T page = child(party, type);
        waitFor(title, () -> page.getView() != null && page.getView().isShown());
        return page;
    }

    /**
     * A party a host publishes in his room from his app, starting this many seconds from now.
     */
    public static void publish(BackendServer server, long hostUid, String content, long inSeconds) throws Exception {
        long start = System.currentTimeMillis() / 1000 + inSeconds;
        call(server, hostUid, "/room/host/activity/publish", "{\"topicId\":1,\"startTime\":" + start
                + ",\"content\":\"" + content + "\",\"requireIds\":[1,2]}");
    }

    /**
     * The shown row of the list that holds this text.
     */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with \"" + text + "\" in " + texts(list));
    }

    public static void click(View view) {
        // A compound button toggles itself and answers false when no click listener is set.
        assertTrue("clickable " + view, view.isShown() && view.isEnabled());
        view.performClick();
        AppBoot.idle(100);
    }

    public static void loggedOut() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    public static void assertShown(String text, View root) {
        assertTrue(text + " not in " + texts(root), texts(root).contains(text));
    }
}
