/*
 * Enters the first room from the list, moves the vertical pager forward one page to change rooms,
 * and finally presses the back button. The first wait also requires the welcome line in the chat,
 * so the room is fully entered before the swipe. After the swipe the server must list the user
 * only in the second room, and AppState must name it. After back, the screen finishes while the
 * server subscription still points at the second room.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.ui.widget.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * In a room, the user swipes to the next room of the list: he leaves the first
 * room and is in the next one; the back button then closes the screen while the room goes on in
 * the background (minimised).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomLifeTest {

    @Test
    public void swipeToTheNextRoomThenMinimise() throws Exception {
        BackendServer server = RoomScreens.backend();
        long firstUid = RoomScreens.account(server, "Ada");
        long secondUid = RoomScreens.account(server, "Bo");
        server.state().room(firstUid).name = "First Room";
        server.state().room(secondUid).name = "Second Room";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Cy"), "First Room");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == firstUid
                && RoomScreens.chatShows(voice, voice.getString(R.string.room_welcome_info)));

        VerticalViewPager pager = voice.findViewById(R.id.vertical_viewpager);
        // Smooth scroll to the next page, as a swipe would do. The room change then follows from
        // the pager's page change.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        // Frames are drawn on each poll so the pager's scroll can advance and the new page's room
        // name can appear.
        RoomScreens.waitFor("next room", () -> {
            RoomScreens.drawFrame(voice);
            return server.im().subscribedRoom(uid) == secondUid && RoomScreens.shows(voice, "Second Room");
        });
        assertFalse(server.state().room(firstUid).members.contains(uid));
        assertEquals(secondUid, AppState.currentRoomId);

        assertTrue(voice.findViewById(R.id.comm_live_back_btn).performClick());
        RoomScreens.waitFor("screen closed", voice::isFinishing);
        // Still subscribed after the screen closes: back minimises the room rather than leaving
        // it.
        assertEquals(secondUid, server.im().subscribedRoom(uid));
    }
}
