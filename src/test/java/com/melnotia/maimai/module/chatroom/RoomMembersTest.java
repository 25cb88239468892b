/*
 * Opens the member drawer as an admin and kicks a guest from its list, judging the list by the
 * names its rows show. The guest is only added to the server's member set and never enters through
 * a screen, so his row in the drawer reflects the server's member list. The wait needs both the
 * guest's and the admin's rows. Afterwards the guest must be in the room's kicked set and gone
 * from the list, while the admin's row stays.
 */
package com.melnotia.maimai.module.chatroom;

import android.view.View;
import android.widget.ListView;

import com.dallevex.keke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A room admin taps the room number: the left drawer lists the room's members;
 * he kicks one of them, who leaves the list and may not come back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomMembersTest {

    @Test
    public void adminKicksAMemberFromTheList() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Tia");
        long adminUid = RoomScreens.account(server, "Yan");
        long guestUid = RoomScreens.account(server, "Wes");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Crowded Room";
        room.permissions.put(adminUid, 1);
        room.members.add(guestUid);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Crowded Room");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_num_rl).performClick());
        // Frames are drawn on each poll so the drawer can open and its list can lay out its rows.
        RoomScreens.waitFor("the member list", () -> {
            RoomScreens.drawFrame(voice);
            return row(voice, "Wes") != null && row(voice, "Yan") != null;
        });
        // The out button inside the guest's own row does the kick; no confirmation step follows in
        // this test.
        assertTrue(row(voice, "Wes").findViewById(R.id.chat_room_list_users_out).performClick());

        RoomScreens.waitFor("member kicked", () -> room.kicked.contains(guestUid) && row(voice, "Wes") == null);
        assertNotNull(row(voice, "Yan"));
    }

    /**
     * The member list's row showing this name.
     */
    private static View row(VoiceChatActivity activity, String name) {
        // Null until the drawer's list is in the layout; the wait above calls this before that
        // happens.
        ListView list = activity.findViewById(R.id.chat_room_user_list);
        if (list == null) {
            return null;
        }
        // Only the list's current child views are searched, so a member whose row is scrolled out
        // of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (RoomScreens.has(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
