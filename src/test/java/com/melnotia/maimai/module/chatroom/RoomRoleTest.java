/*
 * Builds a room with a guest already a member at the backend, logs the owner in on the device and
 * enters the room from the home list. From the member drawer it opens the user manager screen,
 * picks the guest's row and chooses the admin role in the dialog. The test ends when the backend's
 * permission map holds the new role for the guest.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.widget.ListView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.chatroom.roomusermanager.UserManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The role manager: the owner opens it from the member drawer and makes a member
 * the room's admin.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomRoleTest {

    @Test
    public void ownerMakesAMemberAdmin() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Olga");
        long guestUid = RoomScreens.account(server, "Finn");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Olga's Room";
        // The guest becomes a member at the backend only, so the manager lists him without his own
        // app entering.
        room.members.add(guestUid);
        // This home() overload logs in the existing owner account instead of making a new one.
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, ownerUid), "Olga's Room");
        // The owner's room id is his own uid, so both sides of the comparison are the same number.
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(ownerUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_num_rl).performClick());
        // The drawer slides in through a draw-driven animation, so every poll draws a frame before
        // checking whether the manager entry is shown.
        RoomScreens.waitFor("the member drawer", () -> {
            RoomScreens.drawFrame(voice);
            return voice.findViewById(R.id.text_chat_room_user_manager) != null
                    && voice.findViewById(R.id.text_chat_room_user_manager).isShown();
        });
        assertTrue(voice.findViewById(R.id.text_chat_room_user_manager).performClick());
        // Gives the tap time to start the manager screen before it is fetched.
        AppBoot.idle(200);
        Activity manager = AppBoot.next(voice.getApplication());
        assertEquals(UserManagerActivity.class, manager.getClass());
        ListView list = manager.findViewById(R.id.lv_user_manager);
        RoomScreens.waitFor("the members", () -> RoomScreens.shows(manager, "Finn"));
        // The adapter's items are compared with the nickname, so the loop stops at Finn's
        // position.
        int row = 0;
        while (!"Finn".equals(list.getItemAtPosition(row))) {
            row++;
        }
        // getChildAt counts the rows on screen, which match adapter positions here because the
        // list has not been scrolled.
        assertTrue(list.performItemClick(list.getChildAt(row), row, row));
        RoomScreens.clickInDialog(manager.getString(R.string.role_set_top_admin));
        // Integer.valueOf keeps the check null-safe while the map has no entry for the guest yet.
        RoomScreens.waitFor("admin made", () -> Integer.valueOf(1).equals(room.permissions.get(guestUid)));
    }
}
