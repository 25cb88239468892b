package com.melnotia.maimai.module.chatroom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.dialog.OpenRoomDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Entries the server refuses: a locked room asks for its 4-digit password; a
 * wrong one is refused with the server's message and the room closes; entering again with the
 * right one opens it. A user kicked out of a room is told so and the room closes (12004).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EnterLockedRoomTest {

    @Test
    public void lockedRoomAsksForItsPassword() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Noor");
        server.state().room(ownerUid).name = "Locked Den";
        server.state().room(ownerUid).password = "2468";
        long barUid = RoomScreens.account(server, "Ray");
        server.state().room(barUid).name = "Closed Bar";

        FragmentActivity home = RoomScreens.home(server, "Lee");
        long uid = UserInfoHelper.getUid2();
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Locked Den");

        RoomScreens.waitFor("password dialog", () -> dialog(voice) instanceof OpenRoomDialog2);
        assertFalse(server.state().room(ownerUid).members.contains(uid));
        assertEquals(0, server.im().subscribedRoom(uid));

        // A wrong password: the server's refusal is shown and the room screen closes.
        typePassword(voice, "1357");
        RoomScreens.waitFor("refusal", voice::isFinishing);
        assertEquals("Wrong password, please enter it again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.im().subscribedRoom(uid));

        VoiceChatActivity again = RoomScreens.enterFromList(home, "Locked Den");
        RoomScreens.waitFor("password dialog", () -> dialog(again) instanceof OpenRoomDialog2);
        typePassword(again, "2468");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid
                && RoomScreens.shows(again, "Locked Den"));
        assertTrue(server.state().room(ownerUid).admitted.contains(uid));

        // Back to the home list (the room goes on minimised), then a room the user was kicked out of.
        assertTrue(again.findViewById(R.id.comm_live_back_btn).performClick());
        server.state().room(barUid).kicked.add(uid);
        VoiceChatActivity refused = RoomScreens.enterFromList(home, "Closed Bar");
        RoomScreens.waitFor("refusal", refused::isFinishing);
        assertEquals(refused.getString(R.string.room_kicked_out_of_room), ShadowToast.getTextOfLatestToast());
        assertFalse(server.state().room(barUid).members.contains(uid));
    }

    private static Fragment dialog(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("MessageDialog");
    }

    private static void typePassword(FragmentActivity activity, String password) {
        Fragment dialog = dialog(activity);
        ((EditText) dialog.getView().findViewById(R.id.enter_room_pwd)).setText(password);
        assertTrue(dialog.getView().findViewById(R.id.ok).performClick());
    }
}
