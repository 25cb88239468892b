package com.melnotia.maimai.module.main;

import android.content.Intent;
import android.view.View;

import com.dallevex.keke.R;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2, the home page: the room tabs from the server's home tab list, each a grid of rooms.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomePageTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void theRoomGridListsTheServersRoomsAndATapEntersOne() throws Exception {
        long hostUid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().room(hostUid).name = "Host room";
        HomeScreens.logInNew();
        HomePageActivity home = HomeScreens.startHome().get();

        HomeScreens.waitFor("the room grid", () -> AppBoot.shownText(home.getWindow().getDecorView(), "Host room") != null);
        // The server's home tab list has one area, "Hot".
        assertNotNull(AppBoot.shownText(home.getWindow().getDecorView(), "Hot"));
        // The area tabs, rank and search row sits under the Party/Voice strip.
        View strip = home.findViewById(R.id.mi_home_tabs);
        int[] stripAt = new int[2];
        int[] searchAt = new int[2];
        strip.getLocationInWindow(stripAt);
        home.findViewById(R.id.iv_home_header_search).getLocationInWindow(searchAt);
        assertTrue(searchAt[1] >= stripAt[1] + strip.getHeight());
        HomeScreens.clickRow(home.getWindow().getDecorView(), "Host room");

        Intent enter = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(hostUid, enter.getLongExtra("roomId", 0));
        assertEquals(hostUid, AppState.currentRoomId);
    }
}
