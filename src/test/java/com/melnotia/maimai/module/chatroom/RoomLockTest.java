/*
 * Runs both lock actions from the owner's more menu and checks each against the server's room and
 * the app's current room from RoomManagerUtils. The owner's profile gets aristocracyLevel 2 before
 * he enters. Locking types the password into the lock dialog, then waits for the server to store
 * it, for the success toast and for the local bLocked flag. Unlocking needs no input and leaves
 * the server's password empty.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Dialog;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;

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
 * The room owner's more menu (the full one): he locks his room with a 4-digit
 * password; the menu then offers unlocking, which opens the room again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomLockTest {

    @Test
    public void ownerLocksAndUnlocksHisRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ada");
        server.state().account(ownerUid).profile.addProperty("aristocracyLevel", 2);
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Lock Hall";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, ownerUid), "Lock Hall");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(ownerUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.lock));
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_room_pwd)).setText("0427");
        assertTrue(lock.findViewById(R.id.lock_room_lock).performClick());
        RoomScreens.waitFor("room locked", () -> "0427".equals(room.password)
                && ShadowToast.showedToast(voice.getString(R.string.room_lock_succeed))
                && RoomManagerUtils.getCurrentRoom().bLocked);

        // Lets a little over a second of scheduled work run before the menu is opened a second
        // time.
        AppBoot.idle(1100);
        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.Unlock));
        RoomScreens.waitFor("room unlocked", () -> !room.isLocked() && !RoomManagerUtils.getCurrentRoom().bLocked);
        // Unlocking leaves the empty string, not null, as the stored password.
        assertEquals("", room.password);
    }
}
