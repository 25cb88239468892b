/*
 * Boots the app under Robolectric against a fresh backend replacement and checks where the splash
 * leads: to the login screen with no session, to the home page after AppBoot.logIn, and to an
 * Arabic, right-to-left login screen when a language is stored first. Every test keeps the same
 * order: setUp points the app at the server, the test boots and launches, idles for 500 ms, then
 * reads the next started activity, and tearDown clears the session.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The two start paths: a fresh install goes from the splash to the login screen; an account that
 * is logged in goes from the splash to the home page with its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartPathsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // setUp runs before each test, so each one gets its own server, and the URL config is
        // stored before any bootApp call, the same order StartApp uses.
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
    }

    /**
     * The app keeps the stored session in memory for the process: the test's session ends here, so
     * the next start begins without one.
     */
    @After
    public void tearDown() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    @Test
    public void freshInstallShowsSplashThenLogin() throws Exception {
        Application app = AppBoot.bootApp();
        Activity splash = AppBoot.launch(app);
        assertEquals(SplashActivity.class, splash.getClass());

        // The 500 ms of idle time gives the splash room to start its successor; the next activity
        // is only read after it.
        AppBoot.idle(500);
        Activity next = AppBoot.next(app);

        assertTrue(splash.isFinishing());
        assertNotNull(next);
        assertEquals(LoginMainActivity.class, next.getClass());
    }

    @Test
    public void aStoredLanguageIsAppliedAtStart() throws Exception {
        // The preferences file goes under Robolectric's temp data directory and is written before
        // bootApp, so the stored language is already there when the app starts.
        Path prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.dallevex.keke-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("maimai_sp.xml"), "<map><string name=\"app_language\">ar</string></map>".getBytes("UTF-8"));
        Application app = AppBoot.bootApp();
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity login = AppBoot.next(app);

        assertEquals("ar", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The language alone is not enough: Arabic must also flip the window's decor view to
        // right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, login.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void loggedInAccountShowsHomeWithTabs() throws Exception {
        Application app = AppBoot.bootApp();
        // The login comes after the boot but before the launch, so the splash starts with a
        // session in place.
        AppBoot.logIn(966, "501234567");

        Activity splash = AppBoot.launch(app);
        AppBoot.idle(500);
        Activity next = AppBoot.next(app);

        assertTrue(splash.isFinishing());
        assertNotNull(next);
        assertEquals(HomePageActivity.class, next.getClass());
        // The tab container is found by its tag, and it must be added and have a view that is
        // actually shown on screen.
        Fragment tabs = ((FragmentActivity) next).getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        assertNotNull(tabs);
        assertTrue(tabs.isAdded() && tabs.getView() != null && tabs.getView().isShown());
    }
}
