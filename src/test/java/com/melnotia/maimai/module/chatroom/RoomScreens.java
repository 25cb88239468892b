package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the voice room tests share: the app started logged in (splash, then the home page),
 * screens started from the intent the previous screen sent, and a bounded wait.
 */
public final class RoomScreens {

    private static final AtomicLong NUMBERS = new AtomicLong(520000000L + System.currentTimeMillis() % 9000000L);

    private RoomScreens() {
    }

    /**
     * A number the backend has not seen.
     */
    public static String newPhone() {
        return String.valueOf(NUMBERS.incrementAndGet());
    }

    /**
     * The app booted against the backend replacement with a new account logged in, from the
     * splash to the home page.
     */
    public static FragmentActivity home() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, newPhone());
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        assertEquals(HomePageActivity.class, home.getClass());
        AppBoot.idle(300);
        return (FragmentActivity) home;
    }

    /**
     * Starts, through its lifecycle, the activity the app asked for last.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppBoot.idle(100);
        return activity;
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
}
