/*
 * Checks that a banner the server lists for a room shows on the home page and opens that room when
 * tapped. One account creates the room and a second account logs in to view it, so the tap leads
 * into another user's room. tearDown closes the home page and clears the session after the test.
 */
package com.melnotia.maimai.module.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home banner: the banners the server sets, a tap opens the banner's room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeBannerTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void aRoomBannerFromTheServerOpensItsRoom() throws Exception {
        // The first account's uid is used as the host of the banner's room.
        long hostUid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().addBanner("", 2, "", hostUid);
        // A second account now views the home page, so the banner leads into someone else's room.
        HomeScreens.logInNew();
        HomePageActivity home = HomeScreens.startHome().get();

        View banner = home.findViewById(R.id.banner_home);
        HomeScreens.waitFor("the banner", banner::isShown);
        // The banner view's first child is the pager that holds its pages; one banner gives one
        // page.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) banner).getChildAt(0);
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(pages.getChildAt(0).performClick());

        Intent enter = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), enter.getComponent().getClassName());
        // The room id carried by the intent is the host's uid.
        assertEquals(hostUid, enter.getLongExtra("roomId", 0));
    }
}
