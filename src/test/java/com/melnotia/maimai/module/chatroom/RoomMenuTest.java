/*
 * Seeds one old chat message straight into the server's history and enters as the admin. The test
 * waits until that message is shown and the room is subscribed. Each menu action is clicked by its
 * label and then confirmed by the label of the dialog's button. For exit that is the same text
 * clicked twice. The clear is judged by the server's message list and the chat view, and the exit
 * by the finishing screen and the admin's absence from the room's members.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppBoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertTrue;

/**
 * A room admin's more menu: "one key clear" (confirmed) empties the room's chat
 * for everyone; "exit" (confirmed, the owner being away) leaves the room and closes its screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomMenuTest {

    @Test
    public void adminClearsTheChatAndExits() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Pia");
        long adminUid = RoomScreens.account(server, "Rex");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Menu Room";
        room.permissions.put(adminUid, 1);
        // A plain line from the owner with type 0, in the JSON shape the room's messages use, so
        // it shows in the history when the admin enters.
        JsonObject line = new JsonObject();
        line.addProperty("userId", ownerUid);
        line.addProperty("nick", "Pia");
        line.addProperty("type", 0);
        line.addProperty("content", "Old news");
        room.messages.add(line);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Menu Room");
        RoomScreens.waitFor("history", () -> RoomScreens.chatShows(voice, "Old news")
                && server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.one_key_clear));
        RoomScreens.clickInDialog(voice.getString(R.string.ok));
        RoomScreens.waitFor("chat cleared", () -> room.messages.isEmpty() && !RoomScreens.chatShows(voice, "Old news"));

        // Lets a little over a second of scheduled work run before the menu is opened a second
        // time.
        AppBoot.idle(1100);
        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.exit));
        // The first click picks exit in the menu; this second one confirms it in the dialog that
        // follows.
        RoomScreens.clickInDialog(voice.getString(R.string.exit));
        RoomScreens.waitFor("room left", () -> voice.isFinishing() && !room.members.contains(adminUid));
    }
}
