package com.melnotia.maimai.module.tablive;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertTrue;

/**
 * What the live tab tests share: an account logged in through the backend replacement, the app
 * started from its launcher to the home page, the live tab chosen in the bottom bar, and a bounded
 * wait for the network work.
 */
final class LiveScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    private LiveScreens() {
    }

    /**
     * The one backend of the run, its URL config stored, then the app booted.
     */
    static BackendServer boot() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        AppBoot.bootApp();
        return server;
    }

    /**
     * A new account made through the backend's SMS login, with a complete profile.
     */
    static BackendState.Account newAccount(BackendServer server, String nick) throws Exception {
        String phone = String.valueOf(NUMBERS.incrementAndGet());
        AppBoot.logIn(966, phone);
        BackendState.Account account = server.state().accountByPhone(966, phone);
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
    static HomePageActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity next = AppBoot.next(app);
        assertTrue(String.valueOf(next), next instanceof HomePageActivity);
        AppBoot.idle(300);
        return (HomePageActivity) next;
    }

    /**
     * The home page with the live tab chosen in the bottom bar.
     */
    static TabLiveFragment liveTab(HomePageActivity home) throws Exception {
        ViewGroup bar = home.findViewById(R.id.bnv_main_bottom);
        assertTrue(bar.getChildAt(1).performClick());
        Fragment container = home.getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        waitFor("the live tab", () -> container.getChildFragmentManager().findFragmentByTag("TabLiveFragment") != null
                && container.getChildFragmentManager().findFragmentByTag("TabLiveFragment").getView() != null);
        return (TabLiveFragment) container.getChildFragmentManager().findFragmentByTag("TabLiveFragment");
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    static List<String> texts(View view) {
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
    static void clickText(View root, String text) {
        TextView found = find(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        click(found);
    }

    private static TextView find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The host list, as the user opens it: the live tab, then its "Host 1v1" title.
     */
    static HostListFragment hostList(HomePageActivity home) throws Exception {
        TabLiveFragment tab = liveTab(home);
        clickText(tab.getView().findViewById(R.id.live_header), "Host 1v1");
        LiveTabFragment live = child(tab, LiveTabFragment.class);
        waitFor("the host pages", () -> live.getView() != null && live.getView().isShown());
        HostListFragment list = child(live, HostListFragment.class);
        waitFor("the host list", () -> list.getView() != null && list.getView().isShown());
        return list;
    }

    static void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppBoot.idle(100);
    }

    static void loggedOut() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    static void assertShown(String text, View root) {
        assertTrue(text + " not in " + texts(root), texts(root).contains(text));
    }
}
