package com.melnotia.maimai.module.main;

import android.content.Intent;
import android.view.View;

import com.dallevex.keke.R;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page: the room tabs from the server's home tab list (Hot and the areas of the
 * room types), each a grid of its rooms.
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
        // A singer made a Music room before the app starts.
        SocialScreens.server = AppBoot.backend();
        BackendState.Room musicRoom = SocialScreens.server.state().room(SocialScreens.user("Singer").uid);
        musicRoom.name = "Music room";
        musicRoom.type = 2;
        long hostUid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().room(hostUid).name = "Host room";
        HomeScreens.logInNew();
        HomePageActivity home = HomeScreens.startHome().get();

        HomeScreens.waitFor("the room grid", () -> AppBoot.shownText(home.getWindow().getDecorView(), "Host room") != null);
        assertNotNull(AppBoot.shownText(home.getWindow().getDecorView(), "Hot"));
        // The area tabs, rank and search row sits under the Party/Voice strip.
        View strip = home.findViewById(R.id.mi_home_tabs);
        int[] stripAt = new int[2];
        int[] searchAt = new int[2];
        strip.getLocationInWindow(stripAt);
        home.findViewById(R.id.iv_home_header_search).getLocationInWindow(searchAt);
        assertTrue(searchAt[1] >= stripAt[1] + strip.getHeight());
        // The area of the Music rooms, in its own tab, lists them only.
        AppBoot.shownText(home.getWindow().getDecorView(), "Music").performClick();
        View music = MeScreens.find(home, "android:switcher:" + R.id.vp_home + ":1").getView();
        HomeScreens.waitFor("the Music rooms", () -> AppBoot.shownText(music, "Music room") != null);
        assertNull(AppBoot.shownText(music, "Host room"));
        HomeScreens.clickRow(MeScreens.find(home, "android:switcher:" + R.id.vp_home + ":0").getView(), "Host room");

        Intent enter = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(hostUid, enter.getLongExtra("roomId", 0));
        assertEquals(hostUid, AppState.currentRoomId);
    }
}
