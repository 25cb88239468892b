/*
 * Seeds a hall with subState 1 and one sub-room owned by a second account, then signs in a third
 * user who enters the hall, opens the right drawer and taps the sub-room's row. The switch passes
 * only when three checks hold: the IM subscription has moved to the sub-room's id, its name is on
 * screen, and the server lists the user among its members.
 */
package com.melnotia.maimai.module.chatroom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertTrue;

/**
 * In a room whose sub-rooms are open, the right drawer lists the room and its
 * sub-rooms; a tap switches into the sub-room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubRoomTest {

    @Test
    public void theDrawerListsTheSubRoomsAndATapSwitchesIntoOne() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Kai");
        BackendState.Room hall = server.state().room(ownerUid);
        hall.name = "Main Hall";
        hall.subState = 1;
        // Created before the home screen starts, so the sub-room is already in server state when
        // the hall is entered.
        BackendState.Room side = server.state().createSubRoom(hall, RoomScreens.account(server, "Zed"));
        side.name = "Side Room";
        FragmentActivity home = RoomScreens.home(server, "Mia");
        long uid = UserInfoHelper.getUid2();
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Main Hall");
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        View open = voice.findViewById(R.id.chat_room_lite_open_ly);
        RoomScreens.waitFor("the sub-room entry", open::isShown);
        assertTrue(open.performClick());
        View drawer = voice.findViewById(R.id.voice_chat_content_right_drawer);
        // The drawer slides open as the screen draws its frames.
        RoomScreens.waitFor("the sub-rooms", () -> drawFrame(voice) && AppBoot.shownText(drawer, "Side Room") != null);
        View row = AppBoot.shownText(drawer, "Side Room");
        // The click listener sits on the row, not on the text, so the walk climbs parents from the
        // matched text until it reaches the view with the row id.
        while (row.getId() != R.id.chat_room_list_rl) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());

        RoomScreens.waitFor("the switch", () -> server.im().subscribedRoom(uid) == side.roomId);
        RoomScreens.waitFor("the sub-room on screen", () -> RoomScreens.shows(voice, "Side Room"));
        assertTrue(side.members.contains(uid));
    }

    /**
     * Draws one frame of the screen, as the system does on each vsync (animations step on it).
     */
    private static boolean drawFrame(FragmentActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so before layout a 0x0 decor view is
        // drawn into a 1x1 bitmap.
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
        return true;
    }
}
