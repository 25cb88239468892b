/*
 * Drives the app's start through the splash under Robolectric, against a backend server object
 * that each test creates and points the app at with AppBoot. Each test launches the splash and
 * polls the main looper with waitFor until next finds the screen the start should open. The
 * Facebook deferred app link and the Firebase pending link are static test hooks, so tearDown
 * resets both after every test. png supplies the image bytes for the advert the server hands out.
 */
package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.applinks.AppLinkData;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.R;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.DeepLinkUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash: it waits for the phone and storage permissions (a denial shows its toast),
 * takes the install channel from the first source that reports one and opens a dynamic link's
 * room, and shows the advert the last start fetched, counting down before it goes on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {

    /**
     * Checks the condition before the deadline, so a condition that turns true on the last poll
     * still passes; between polls the main looper runs for 50 ms.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is measured on the wall clock, not on Robolectric's clock, which
        // AppBoot.idle may move.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the first activity started after
     * earlier reads must be this screen; any other screen fails the assertion instead of being
     * skipped.
     */
    private static Intent next(Application app, Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void deniedPermissionsShowTheirToastAndTheSplashWaitsUntilTheyAreGranted() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        // This test takes the application straight from Robolectric instead of through
        // AppBoot.bootApp, then runs the looper before the splash starts.
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.idle(200);

        Activity splash = AppBoot.launch(app);
        // The permission screen comes twice: first to check for a rationale, then to ask.
        Activity ask;
        ShadowActivity.PermissionsRequest request;
        do {
            // Each pass builds the permission screen from the next started intent; the loop ends
            // on the pass whose screen actually recorded a permission request.
            ask = Robolectric.buildActivity(PermissionActivity.class, next(app, PermissionActivity.class)).setup().get();
            AppBoot.idle(100);
        } while ((request = shadowOf(ask).getLastRequestedPermission()) == null);
        // One result per requested permission, all denied, in the same order as the request.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AppBoot.idle(300);

        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // After the denial the splash stays open and waits rather than giving up.
        assertFalse(splash.isFinishing());
        // Only the system's permission request went out: no screen of the app opened.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The system's request is an implicit intent with no component, so any intent that
            // names a component is an app screen; its toString shows which one in the failure.
            assertNull(started.toString(), started.getComponent());
        }

        // Granted later in the system's settings: back on the splash, the start goes on.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Pausing and resuming acts as a return from the settings screen, which is where the
        // splash checks the permissions again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        // No account is logged in here, so the start ends on the login screen.
        next(app, LoginMainActivity.class);
    }

    @Test
    public void theAdvertFetchedOnTheLastStartCountsDownThenTheStartGoesOn() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        // The first argument, 3, is the countdown the skip button later starts from.
        server.launch().setAdvert(3, png(), 1, "https://h5.vendor.example/act/ad", 0);
        Application app = AppBoot.bootApp();

        AppBoot.launch(app);
        // With no advert cached yet, this first start goes straight on to login while the advert
        // is fetched.
        next(app, LoginMainActivity.class);
        // The advert only shows on a later start, once its config is cached under this key and its
        // image file is loaded.
        waitFor("the advert and its image", () -> {
            AdvertConfig advert = CacheUtils.load(AdvertConfig.class, "Key_Advert_Config");
            return advert != null && ImageLoader2.getFile(advert.getAndroidImg()) != null;
        });

        // This second start finds the cached advert.
        Activity splash = AppBoot.launch(app);
        TextView skip = splash.findViewById(R.id.btn_splash_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The button text is the remaining count followed by the skip string, here "3" and then
        // the string.
        assertEquals("3" + app.getString(R.string.skip), skip.getText().toString());
        AppBoot.idle(300);
        // 300 ms into a three-count, the splash has not moved on yet.
        assertFalse(splash.isFinishing());
        next(app, LoginMainActivity.class);
        assertTrue(splash.isFinishing());
        // The countdown reached 0 before the splash went on to login.
        assertEquals("0" + app.getString(R.string.skip), skip.getText().toString());
    }

    @After
    public void tearDown() {
        // Both hooks are static, so a link set by one test would otherwise reach the next test run
        // in the same process.
        AppLinkData.setTestDeferredAppLink(null);
        FirebaseDynamicLinks.setTestPendingLink(null, null);
    }

    @Test
    public void theFirstSourceToReportAChannelSetsItAndADynamicLinksRoomOpens() throws Exception {
        // The Facebook deferred link reports the channel fb_ads in its query.
        AppLinkData.setTestDeferredAppLink(Uri.parse("https://app.vendor.example/install?channel=fb_ads"));
        // The campaign sits two bundles deep: scionData, then dynamic_link_first_open, then
        // campaign.
        Bundle campaign = new Bundle();
        campaign.putString("campaign", "spring_links");
        Bundle scion = new Bundle();
        scion.putBundle("dynamic_link_first_open", campaign);
        Bundle extensions = new Bundle();
        extensions.putBundle("scionData", scion);
        // The link's data parameter is the room JSON in Base64; NO_WRAP keeps it on one line so it
        // stays a single query value.
        String data = Base64.encodeToString("{\"roomid\":\"100088\"}".getBytes("UTF-8"), Base64.NO_WRAP);
        FirebaseDynamicLinks.setTestPendingLink(Uri.parse("https://links.example/room?data=" + data), extensions);
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        // The number is "5" followed by the clock's last eight digits or fewer, so runs seldom
        // reuse an account.
        AppBoot.logIn(966, "5" + (System.currentTimeMillis() % 100000000L));

        AppBoot.launch(app);
        // The link's room goes to the home page, besides the splash's own start of it.
        String roomUrl = DeepLinkUtil.ROOM_PREFIX + 100088;
        Intent[] home = new Intent[1];
        // Pops started intents until one opens the home page with the room's URL; any other
        // intent, such as the splash's plain start of the home page, is dropped.
        waitFor("the room's home page", () -> {
            Intent started = home[0] = shadowOf(app).getNextStartedActivity();
            return started != null && roomUrl.equals(started.getStringExtra("url"))
                    && HomePageActivity.class.getName().equals(started.getComponent().getClassName());
        });

        // The channel is the Facebook link's, not the dynamic link's campaign spring_links.
        assertEquals("fb_ads", AppState.channel.get());
        assertTrue(AppState.fromFb.get());
        // The channel reaches Firebase Analytics as a user property only once the home page has
        // been built.
        Robolectric.buildActivity(HomePageActivity.class, home[0]).setup();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("userProperty channel=fb_ads")));
    }

    /**
     * An all-black 90 by 160 image, encoded as PNG bytes for the advert.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
