/*
 * Drives one listener through taking a seat, getting the music right and creating a sub-room,
 * against a BackendServer whose state the test both edits and reads. The hall object from server
 * state is shared: the test sets it up before the screen loads, then polls its seats and subRooms
 * as the server changes them. The steps must run in order, since the create helper needs the
 * drawer's create button already on screen.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A listener on a seat gets the music right from the owner (on the owner's
 * phone); in the open room's right drawer he creates a named, tagged sub-room and is moved into
 * it. While the owner has the sub-rooms shut, the server refuses with its message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubRoomCreateTest {

    @Test
    public void aListenerWithTheMusicRightCreatesASubRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Kai");
        server.state().account(ownerUid).profile.addProperty("aristocracyLevel", 1);
        BackendState.Room hall = server.state().room(ownerUid);
        hall.name = "Main Hall";
        hall.subState = 1;
        FragmentActivity home = RoomScreens.home(server, "Mia");
        // Read after home(...) signs Mia in; the waits below compare the seat, the IM subscription
        // and the new sub-room against this uid.
        long uid = UserInfoHelper.getUid2();
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Main Hall");
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);
        // The first seat view is seats[0] on the server, as the wait two lines down checks.
        assertTrue(voice.findViewById(R.id.view_chat_seat_1).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.seat_menu_take));
        RoomScreens.waitFor("on the seat", () -> hall.seats[0] == uid);

        // Posted with the owner's uid, not the listener's: seat 0 is the seat just taken, and the
        // listener's screen shows the grant only as the toast awaited next.
        RoomScreens.postAs(server, ownerUid, "/room/seat/music/update",
                "{\"roomId\":" + ownerUid + ",\"seat\":0,\"eMusic\":1}");
        RoomScreens.waitFor("the music right", () -> ShadowToast.showedToast(voice.getString(R.string.permission_activated)));

        assertTrue(voice.findViewById(R.id.chat_room_lite_open_ly).performClick());
        // The drawer slides open as the screen draws its frames.
        RoomScreens.waitFor("the create button", () -> {
            // Each poll draws a frame so the drawer's slide advances; until the drawer has
            // inflated, the create view can be null.
            RoomScreens.drawFrame(voice);
            View create = voice.findViewById(R.id.chat_room_list_create);
            return create != null && create.isShown();
        });
        // While the owner has the sub-rooms shut, the server refuses (129) with its message.
        RoomScreens.postAs(server, ownerUid, "/room/sub/state/update", "{\"state\":2}");
        create(voice, "Quiet Corner");
        RoomScreens.waitFor("the refusal", () -> ShadowToast.showedToast("Sub-rooms are closed"));
        assertTrue(hall.subRooms.isEmpty());

        RoomScreens.postAs(server, ownerUid, "/room/sub/state/update", "{\"state\":1}");
        create(voice, "Quiet Corner");
        // subRooms holds room ids: its first entry is compared with the IM subscription here and
        // looked up as a room below.
        RoomScreens.waitFor("the sub-room", () -> hall.subRooms.size() == 1
                && server.im().subscribedRoom(uid) == hall.subRooms.get(0));
        BackendState.Room side = server.state().room(hall.subRooms.get(0));
        assertEquals("Quiet Corner", side.name);
        assertEquals(2, side.type);
        RoomScreens.waitFor("the sub-room on screen", () -> RoomScreens.shows(voice, "Quiet Corner"));
    }

    /**
     * Runs the editor flow: the create button, the sign selector, then the latest dialog (the
     * editor by then) gets the name, the Music tag and a save.
     */
    private static void create(VoiceChatActivity voice, String name) {
        assertTrue(voice.findViewById(R.id.chat_room_list_create).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.select_sign));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_edit)).setText(name);
        RoomScreens.clickInDialog("Music");
        assertTrue(dialog.findViewById(R.id.text_save).performClick());
    }
}
