/*
 * Kicks the guest through the backend's endpoint rather than the screen. The owner posts to
 * /room/member/kick with himself as uid, his room id (which is his uid), and the guest as tid. The
 * test then waits for the guest's screen to finish and his room subscription to become 0. It also
 * checks the toast text, the app's current room id reset to 0, and the guest on the room's kicked
 * list.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Leaving by kick: the room's owner kicks the user out (notify 1108): the user is
 * told, leaves the room and its screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomKickTest {

    @Test
    public void kickedUserLeavesTheRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Hal");
        server.state().room(ownerUid).name = "Strict Room";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Gus"), "Strict Room");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        // postAs returns the reply as JSON; code 200 shows the server accepted the kick before any
        // client effect is awaited.
        assertEquals(200, RoomScreens.postAs(server, ownerUid, "/room/member/kick",
                "{\"uid\":" + ownerUid + ",\"roomId\":" + ownerUid + ",\"tid\":" + uid + "}").get("code").getAsInt());

        RoomScreens.waitFor("room left", () -> voice.isFinishing() && server.im().subscribedRoom(uid) == 0);
        assertEquals(voice.getString(R.string.room_kicked_out_of_room), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppState.currentRoomId);
        assertTrue(server.state().room(ownerUid).kicked.contains(uid));
    }
}
