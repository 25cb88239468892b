package com.melnotia.maimai.module.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home tests share: a new account logged in through the backend replacement, the start
 * from the splash to the home page, and a bounded wait for the background and network work.
 */
public final class HomeScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(600000000L + System.currentTimeMillis() % 90000000L);

    public static BackendServer server;
    public static Application app;
    private static ActivityController<HomePageActivity> started;

    private HomeScreens() {
    }

    /**
     * The app booted against the backend with a new account logged in; the uid of the account.
     */
    public static long bootLoggedIn() throws Exception {
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        app = AppBoot.bootApp();
        return logInNew();
    }

    /**
     * Another new account logged in in place of the last one; its uid.
     */
    public static long logInNew() throws Exception {
        AppBoot.logIn(966, String.valueOf(NUMBERS.incrementAndGet()));
        return UserInfoHelper.getUid2();
    }

    /**
     * Taps the row of a list that shows this text.
     */
    public static void clickRow(View root, String text) {
        assertTrue(row(root, text).performClick());
        AppBoot.idle(100);
    }

    /**
     * Taps the view with this id in the row of a list that shows this text.
     */
    public static void clickInRow(View root, String text, int id) {
        assertTrue(row(root, text).findViewById(id).performClick());
        AppBoot.idle(100);
    }

    private static View row(View root, String text) {
        View row = AppBoot.shownText(root, text);
        assertTrue("no \"" + text + "\" shown", row != null);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The splash started, then the home page it leads to, through its lifecycle.
     */
    public static ActivityController<HomePageActivity> startHome() throws Exception {
        Activity splash = AppBoot.launch(app);
        AppBoot.idle(500);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        AppBoot.idle(300);
        started = controller;
        return controller;
    }

    /**
     * The page shown in the home shell under this BottomTab tag, or null.
     */
    public static Fragment tabPage(FragmentActivity home, String tag) {
        Fragment container = home.getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        return container.getChildFragmentManager().findFragmentByTag(tag);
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

    /**
     * Ends the test's session: the home page closes (the app's static event bus would otherwise
     * still deliver to it in the next test) and the stored session is cleared.
     */
    public static void logOut() {
        if (started != null) {
            started.pause().stop().destroy();
            started = null;
        }
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }
}
