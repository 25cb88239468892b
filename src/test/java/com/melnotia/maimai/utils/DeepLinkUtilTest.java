/*
 * Tests DeepLinkUtil's room links against a plain Robolectric application. setUp initialises the
 * app singletons by hand and saves the current uid; tearDown puts back the uid and clears the
 * static room-link cache. This way the login switches in the test and the cached link do not carry
 * over.
 */
package com.melnotia.maimai.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.module.launch.SplashActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkUtilTest {

    private Application app;
    private long uidBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Utils.init(app);
        // Saved because the test sets the uid to 0 and then to 777.
        uidBefore = UserInfoHelper.getUid2();
    }

    @After
    public void tearDown() {
        UserInfoHelper.setUid2(uidBefore);
        // These cache fields are static and survive between tests in the same class loader, so
        // they are reset here.
        DeepLinkUtil.roomUrlCache = "";
        DeepLinkUtil.roomUrlCacheTime = 0;
    }

    @Test
    public void aRoomLinkCarriesTheRoomIdToTheHomeScreenOrThroughLogin() {
        Uri uri = DeepLinkUtil.buildUri(123456L);
        assertTrue(DeepLinkUtil.isDeepLink(uri));

        // logged out: the room link waits in the cache and the launch screen opens
        UserInfoHelper.setUid2(0);
        assertTrue(DeepLinkUtil.openDeepLink(app, uri));
        assertEquals(DeepLinkUtil.ROOM_PREFIX + "123456", DeepLinkUtil.roomUrlCache);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // logged in: the home screen gets the room link, whose tail is the id
        UserInfoHelper.setUid2(777L);
        assertTrue(DeepLinkUtil.openDeepLink(app, uri));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        String url = home.getStringExtra("url");
        // The url extra is the prefix followed by the id, so cutting off the prefix's length from
        // ROOM_PREFIX + "123456" leaves "123456".
        assertEquals("123456", url.substring(DeepLinkUtil.ROOM_PREFIX.length()));

        // a room link in a chat text is cut out of it
        assertEquals(DeepLinkUtil.ROOM_PREFIX + "123456",
                DeepLinkUtil.extractRoomId("Join me in " + DeepLinkUtil.ROOM_PREFIX + "123456 "));

        // other links are not opened
        assertFalse(DeepLinkUtil.openDeepLink(app, Uri.parse("kito://user/5")));
        assertFalse(DeepLinkUtil.openDeepLink(app, Uri.parse("https://example.com/room/5")));
        // Both earlier intents were already taken by getNextStartedActivity, so null here means
        // that neither rejected link started anything.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
