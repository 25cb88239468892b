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

import static org.junit.Assert.assertTrue;

/**
 * An aristocrat owner's more menu has the sub-room switch: he shuts his
 * sub-rooms (confirmed) and opens them again; with none made yet he is offered to create one,
 * and the sub-room made from that offer takes him in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubRoomSwitchTest {

    @Test
    public void aristocratOwnerShutsAndOpensHisSubRooms() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Bo");
        server.state().account(ownerUid).profile.addProperty("aristocracyLevel", 1);
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Split Hall";
        room.subState = 1;
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, ownerUid), "Split Hall");
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(ownerUid) == ownerUid);

        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.sub_room));
        RoomScreens.clickInDialog(voice.getString(R.string.shut_down_sub_room));
        RoomScreens.waitFor("sub-rooms shut", () -> room.subState == 2
                && ShadowToast.showedToast(voice.getString(R.string.shut_down_sub_room))
                && RoomManagerUtils.getCurrentRoom().subState == 2);

        AppBoot.idle(1100);
        assertTrue(voice.findViewById(R.id.chat_room_more).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.sub_room));
        // Open again with no sub-room yet: the owner is offered to create one.
        RoomScreens.waitFor("sub-rooms open", () -> room.subState == 1 && RoomManagerUtils.getCurrentRoom().subState == 1
                && dialogShows(voice.getString(R.string.no_sub_room_create_now)));
        RoomScreens.clickInDialog(voice.getString(R.string.create));
        RoomScreens.waitFor("the sub-room editor", () -> dialogShows(voice.getString(R.string.select_sign)));
        RoomScreens.clickInDialog(voice.getString(R.string.select_sign));
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.text_edit)).setText("Side Room");
        RoomScreens.clickInDialog("Music");
        assertTrue(editor.findViewById(R.id.text_save).performClick());
        // Saved, the owner is moved into the new sub-room, as from the drawer's own create.
        RoomScreens.waitFor("in the new sub-room", () -> room.subRooms.size() == 1
                && server.im().subscribedRoom(ownerUid) == room.subRooms.get(0)
                && ShadowToast.showedToast(voice.getString(R.string.succeed)));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && RoomScreens.has(dialog.getWindow().getDecorView(), text);
    }
}
