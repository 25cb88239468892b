/*
 * Seeds the room's heart values straight into the server state, enters as the admin, and checks
 * the clear action from the more menu against that state. Two values are seeded: 520 for the owner
 * and 110 for a guest placed on the first seat. Seeing 110 on seat one confirms the values reached
 * the screen before clearing. Success means the server's likeValues map is empty and the
 * clear-success toast was shown.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertTrue;

/**
 * In a room that shows heart values, each seat shows its value; an admin's more
 * menu offers clearing them; the room's heart values go back to zero.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomHeartClearTest {

    @Test
    public void adminClearsTheHeartValues() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Noa");
        long adminUid = RoomScreens.account(server, "Oli");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Heart Room";
        // Turned on so the room shows heart values; the seat check below depends on them being
        // displayed.
        room.likeFeatureEnabled = true;
        room.permissions.put(adminUid, 1);
        room.likeValues.put(ownerUid, 520L);
        // The guest gets an account and the first seat without entering the room, so only his seat
        // entry and value are set.
        room.seats[0] = RoomScreens.account(server, "Pia");
        room.likeValues.put(room.seats[0], 110L);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Heart Room");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);
        RoomScreens.waitFor("the guest's heart value", () -> RoomScreens.has(voice.findViewById(R.id.view_chat_seat_1), "110"));

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.room_clear_heart));
        // Cleared means no entries left in likeValues, not entries set to zero.
        RoomScreens.waitFor("hearts cleared", () -> room.likeValues.isEmpty()
                && ShadowToast.showedToast(voice.getString(R.string.clear_success)));
    }
}
