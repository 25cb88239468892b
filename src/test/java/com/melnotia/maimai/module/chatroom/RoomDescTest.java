/*
 * Drives the description editor end to end against the in-process backend. The test builds the
 * room in the server state, enters it as the admin through the room list, opens the member drawer
 * and follows its edit button into RoomDescEditActivity. The blocked word is added only after the
 * editor is open. The first save must then bring up the refusal dialog, and the second, clean save
 * must reach room.content and finish the editor.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The room's description: an admin opens the editor from the member drawer and saves a new
 * description, which the server keeps; one with a blocked word is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomDescTest {

    @Test
    public void adminSavesTheRoomDescription() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ira");
        long adminUid = RoomScreens.account(server, "Jon");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Story Room";
        // Written to the server state before entry, so the room the admin loads already carries
        // his permissions entry.
        room.permissions.put(adminUid, 1);
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, adminUid), "Story Room");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(adminUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_num_rl).performClick());
        // Each poll draws a frame first so the drawer's opening can progress and lay out its
        // content. The null check covers polls made before the edit button exists.
        RoomScreens.waitFor("the drawer's edit button", () -> {
            RoomScreens.drawFrame(voice);
            return voice.findViewById(R.id.edit) != null && voice.findViewById(R.id.edit).isShown();
        });
        assertTrue(voice.findViewById(R.id.edit).performClick());
        // AppBoot.next returns the activity started by the drawer's click, which must be the
        // description editor.
        Activity editor = AppBoot.next(RuntimeEnvironment.getApplication());
        assertEquals(RoomDescEditActivity.class, editor.getClass());
        // A blocked word is refused (124): the dialog names the room note; the editor stays open.
        server.state().blockedWords.add("spoiler");
        ((EditText) editor.findViewById(R.id.et_room_desc)).setText("A spoiler every night");
        assertTrue(editor.findViewById(R.id.tv_room_desc_save).performClick());
        RoomScreens.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && RoomScreens.has(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Room note contains words that are not allowed"));
        // Dismisses the refusal. The editor must still be open afterwards so the same screen can
        // save again.
        RoomScreens.clickInDialog(voice.getString(R.string.confirm));
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.et_room_desc)).setText("Stories every night");
        assertTrue(editor.findViewById(R.id.tv_room_desc_save).performClick());

        // Waits until the server holds the clean text and the editor is finishing, both in one
        // condition.
        RoomScreens.waitFor("the description saved", () -> "Stories every night".equals(room.content)
                && editor.isFinishing());
    }
}
