/*
 * Tests the entry from outside the app: JumpActivity is started either by a notification intent
 * carrying push extras or by a deep-link URI. boot sets the shared server and app fields and must
 * run before tap or next. tap builds JumpActivity with the given intent. next takes started
 * activities one at a time, in the order Robolectric returns them, and asserts each one's class.
 * The tests check where JumpActivity hands on and what it reports as push clicks to the backend.
 * They also check the room link kept for a start without a login.
 */
package com.melnotia.maimai.module.launch;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.utils.DeepLinkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The entry from outside: a tapped notification (push extras, a room, a web page) and a
 * deep link start JumpActivity, which reports the click and hands on to the screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JumpActivityTest {

    private BackendServer server;
    private Application app;

    /**
     * Stores the URL config for this server before the app boots, so the booted app uses the test
     * backend.
     */
    private void boot() throws Exception {
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        app = AppBoot.bootApp();
    }

    /**
     * setClass makes the test's intent target JumpActivity, and setup runs it through create,
     * start and resume.
     */
    private JumpActivity tap(Intent intent) {
        return Robolectric.buildActivity(JumpActivity.class, intent.setClass(app, JumpActivity.class)).setup().get();
    }

    /**
     * getNextStartedActivity removes what it returns, so each call consumes one started activity.
     * The loop polls for at most 10 seconds.
     */
    private Intent next(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + 10000;
        while ((next[0] = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("timed out waiting for " + screen.getSimpleName(), System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void aTappedNotificationIsReportedAndOpensItsRoomAndPage() throws Exception {
        // The intent is built before boot; only the app context is needed to set its class.
        Intent notification = new Intent()
                .putExtra("notification", true)
                .putExtra("messageId", "m-7")
                .putExtra("pushType", "room")
                .putExtra("firebaseKey", "fk-1")
                .putExtra("maimai_room_id", "100077")
                .putExtra("wapUrl", "https://h5.vendor.example/act/spring");
        boot();
        // The phone number is "5" followed by the current time modulo 100000000, so repeated runs
        // get new accounts.
        AppBoot.logIn(966, "5" + (System.currentTimeMillis() % 100000000L));
        long uid = UserInfoHelper.getUid2();
        JumpActivity jump = tap(notification);

        Intent home = next(HomePageActivity.class);
        assertTrue(jump.isFinishing());
        // The notification's room reaches the home page as a URL made of DeepLinkUtil.ROOM_PREFIX
        // and the room id.
        assertEquals(DeepLinkUtil.ROOM_PREFIX + 100077, home.getStringExtra("url"));
        long end = System.currentTimeMillis() + 10000;
        // This loop stops quietly at the deadline; the size check below is what fails if no click
        // was reported.
        while (server.launch().pushClicks().isEmpty() && System.currentTimeMillis() < end) {
            AppBoot.idle(50);
        }
        List<JsonObject> clicks = server.launch().pushClicks();
        assertEquals(1, clicks.size());
        assertEquals("m-7", clicks.get(0).get("messageId").getAsString());
        assertEquals("room", clicks.get(0).get("pushType").getAsString());
        assertEquals("fk-1", clicks.get(0).get("firebaseKey").getAsString());
        // The reported click carries the logged-in account's uid taken above.
        assertEquals(uid, clicks.get(0).get("uid").getAsLong());

        // Starting the home page with the intent JumpActivity produced makes it act on the
        // notification's URL and page.
        Robolectric.buildActivity(HomePageActivity.class, home).setup();
        // The home page opens the notification's page and offers its room (the last started
        // comes first).
        assertEquals(100077, next(VoiceChatActivity.class).getLongExtra("roomId", 0));
        PTWebViewConfig page = next(PTWebViewActivity.class).getParcelableExtra("KEY_CONFIG");
        assertEquals("https://h5.vendor.example/act/spring", page.url);
    }

    @Test
    public void aRoomLinkWhileLoggedOutIsKeptAndTheStartGoesOn() throws Exception {
        boot();
        // A uid of 0 stands for no logged-in account.
        UserInfoHelper.setUid2(0);
        JumpActivity jump = tap(new Intent(Intent.ACTION_VIEW, Uri.parse("kito://room/100042")));

        // Without a login, JumpActivity hands on to the splash screen, not the room.
        next(SplashActivity.class);
        assertTrue(jump.isFinishing());
        // The room URL is kept in DeepLinkUtil.roomUrlCache for after the start.
        assertEquals(DeepLinkUtil.ROOM_PREFIX + 100042, DeepLinkUtil.roomUrlCache);
        // A deep link reports no push click, unlike a tapped notification.
        assertTrue(server.launch().pushClicks().isEmpty());
    }
}
