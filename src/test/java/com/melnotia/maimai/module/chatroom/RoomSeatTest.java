/*
 * Enters a room as a listener, then takes and leaves the first seat through its menu. After each
 * menu choice, a wait checks that the backend seat array and the names on screen agree.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A listener taps an empty seat and takes it from the seat menu; the seat shows
 * him; tapping his seat again offers leaving it, which frees it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomSeatTest {

    @Test
    public void takeAndLeaveASeat() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ivo");
        server.state().room(ownerUid).name = "Seat Hall";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Zoe"), "Seat Hall");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        // The first seat view corresponds to seats[0]: view ids count from one, while the backend
        // array counts from zero.
        View seat = voice.findViewById(R.id.view_chat_seat_1);
        assertTrue(seat.performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.seat_menu_take));
        // Both the backend seat and the name on screen must change before the test moves on.
        RoomScreens.waitFor("on the seat", () -> server.state().room(ownerUid).seats[0] == uid
                && RoomScreens.shows(voice, "Zoe"));

        assertTrue(seat.performClick());
        // The same seat view, tapped while he sits on it, offers leaving instead of taking.
        RoomScreens.clickInDialog(voice.getString(R.string.seat_menu_leave));
        // 0 marks a free seat in the backend's array.
        RoomScreens.waitFor("off the seat", () -> server.state().room(ownerUid).seats[0] == 0
                && !RoomScreens.shows(voice, "Zoe"));
        assertEquals(0, server.state().room(ownerUid).seats[0]);
    }
}
