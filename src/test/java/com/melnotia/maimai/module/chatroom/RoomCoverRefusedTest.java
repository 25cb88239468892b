/*
 * An admin without aristocracy tries to set the room's own cover from the edit-room dialog. The
 * test checks that no permission is requested and that the offered Go button starts
 * PTWebViewActivity. Admin rights come from the room's permissions map, and the test logs in as
 * that account before entering from the home list.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A room's own cover is for aristocrats; an admin who is none is offered the
 * aristocracy page instead of a picture.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomCoverRefusedTest {

    @Test
    public void aPlainAdminIsOfferedTheAristocracyPage() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Uma");
        long adminUid = RoomScreens.account(server, "Vic");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Plain Cover";
        // Giving Vic the value 1 in the permissions map makes him the room's admin, so the more
        // menu offers the edit-room entry.
        room.permissions.put(adminUid, 1);
        // Logging in as the admin's own uid lets his rights apply once he is in the room.
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Plain Cover");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.edit_room_theme));
        Fragment dialog = RoomScreens.room(voice).getChildFragmentManager().findFragmentByTag("EditRoomInfoDialog");
        View custom = dialog.getView().findViewById(R.id.custom_img);
        // Clicks the custom_img view when it is shown, otherwise the add view, so the test reaches
        // the cover choice in either layout.
        assertTrue((custom.isShown() ? custom : dialog.getView().findViewById(R.id.add)).performClick());

        // The refusal comes before anything asks for a permission, so no gallery request has been
        // made.
        assertNull(shadowOf(voice).getLastRequestedPermission());
        RoomScreens.clickInDialog(voice.getString(R.string.go));
        // The started activity is read from the application's shadow, where the aristocracy page
        // lands after Go.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
    }
}
