package com.melnotia.maimai.module.chatroom;

import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Entering a room starts its heartbeat (every netConfig.roomReartbeatInterval
 * seconds, 10 by default); when the server has lost the user's place in the room, the heartbeat's
 * answer names no room and the app enters again (/room/reenter).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomHeartbeatTest {

    @Test
    public void theHeartbeatPutsTheUserBackIntoHisRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ivy");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Night Owls";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ned"), "Night Owls");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        server.im().dropFromRoom(uid);
        assertFalse(room.members.contains(uid));

        RoomScreens.waitFor("the reenter", 30000, () -> server.im().subscribedRoom(uid) == ownerUid);
        assertTrue(room.members.contains(uid));
        assertFalse(voice.isFinishing());
        assertEquals(ownerUid, com.melnotia.maimai.AppState.currentRoomId);
    }
}
