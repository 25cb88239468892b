/*
 * Signs the owner in at the backend with her own session token, then a second user boots the app
 * and enters her room from the home list. Each owner action is a direct API call, and the test
 * waits for its visible effect before making the next call, so the rename, the lock line, the
 * cleared chat and the kick are each seen alone. The last step checks the room's member and kicked
 * sets in the backend state.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the owner does from her own phone reaches a user in her room as pushes:
 * the room info (new name), the lock (a chat line), clearing the chat, and the kick, which puts
 * him out of the room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomPushTest {

    /**
     * Passed to session(), which signs this phone in by SMS login; the owner's uid, and with it
     * her room, comes from that token.
     */
    private static final String OWNER_PHONE = "508800001";

    @Test
    public void theOwnersChangesReachTheRoomAndHerKickPutsTheUserOut() throws Exception {
        BackendServer server = RoomScreens.backend();
        String owner = RoomScreens.session(server, OWNER_PHONE);
        long ownerUid = server.state().accountByToken(owner).uid;
        // The name is what enterFromList looks for among the home list rows.
        server.state().room(ownerUid).name = "Porch";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Porch");
        // Ben's uid, as stored by home() when it logged him in.
        long uid = UserInfoHelper.getUid2();
        // The owner's calls start only after the backend sees the user's IM connection subscribed
        // to her room.
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        RoomScreens.call(server, owner, "/room/info/update", "{\"roomId\":" + ownerUid + ",\"name\":\"Back Porch\"}");
        RoomScreens.waitFor("the new name", () -> RoomScreens.shows(voice, "Back Porch"));

        RoomScreens.call(server, owner, "/room/lock/update", "{\"roomId\":" + ownerUid + ",\"password\":1234}");
        // The lock line's wording is read from the app's own strings.
        String locked = voice.getString(R.string.room_owner_lock_room);
        RoomScreens.waitFor("the lock line", () -> RoomScreens.chatShows(voice, locked));

        RoomScreens.call(server, owner, "/room/message/clean", "{\"roomId\":" + ownerUid + "}");
        // The line's absence shows the clearing only because the line was seen just before.
        RoomScreens.waitFor("the chat cleared", () -> !RoomScreens.chatShows(voice, locked));

        RoomScreens.call(server, owner, "/room/member/kick", "{\"roomId\":" + ownerUid + ",\"tid\":" + uid + "}");
        // isFinishing turns true once the room screen has been told to finish.
        RoomScreens.waitFor("the room closed", voice::isFinishing);
        assertFalse(server.state().room(ownerUid).members.contains(uid));
        // The kick both removes the uid from members and records it in kicked.
        assertTrue(server.state().room(ownerUid).kicked.contains(uid));
    }
}
