package com.melnotia.maimai.module.chatroom;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.dallevex.keke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A room admin edits the room from the more menu (EditRoomInfoDialog): a new
 * name and type; the backend keeps them and the room's title follows. In name-setting mode the
 * dialog opens with the name cleared.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditRoomTest {

    @Test
    public void adminRenamesTheRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Uma");
        long adminUid = RoomScreens.account(server, "Vic");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Plain Room";
        room.permissions.put(adminUid, 1);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Plain Room");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.edit_room_theme));
        Fragment dialog = RoomScreens.room(voice).getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog");
        ((EditText) dialog.getView().findViewById(R.id.text_edit)).setText("Jazz Night");
        RoomScreens.clickInDialog("Music");
        RoomScreens.clickInDialog(voice.getString(R.string.ok));

        RoomScreens.waitFor("room renamed", () -> "Jazz Night".equals(room.name)
                && RoomScreens.shows(voice, "Jazz Night") && !dialog.isAdded());
        assertEquals(2, room.type);

        // A name with a word the operators block is refused with the server's message; the dialog
        // stays open for another name.
        server.state().blockedWords.add("casino");
        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.edit_room_theme));
        Fragment again = RoomScreens.room(voice).getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog");
        ((EditText) again.getView().findViewById(R.id.text_edit)).setText("Casino Night");
        RoomScreens.clickInDialog("Music");
        RoomScreens.clickInDialog(voice.getString(R.string.ok));
        RoomScreens.waitFor("the refusal", () -> ShadowToast.showedToast("The text holds a blocked word"));
        assertTrue(again.isAdded());
        assertEquals("Jazz Night", room.name);

        // In name-setting mode the dialog opens with the name cleared.
        ((DialogFragment) again).dismissAllowingStateLoss();
        RoomScreens.room(voice).showEditRoomInfoDialog(true);
        RoomScreens.waitFor("the name-setting dialog", () -> !again.isAdded() && RoomScreens.room(voice)
                .getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog") != null);
        Fragment naming = RoomScreens.room(voice).getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog");
        assertEquals("", ((EditText) naming.getView().findViewById(R.id.text_edit)).getText().toString());
    }
}
