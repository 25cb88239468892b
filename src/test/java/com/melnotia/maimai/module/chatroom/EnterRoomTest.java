package com.melnotia.maimai.module.chatroom;

import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in user taps another account's room in the home list: the voice chat
 * screen opens with the room's name, its owner, the chat history and the welcome line, and the
 * user is in the room (websocket subscribed, counted by the backend, the app's current room).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EnterRoomTest {

    @Test
    public void enterOpenRoomFromHomeList() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Mira");
        BackendState.Room room = server.state().room(ownerUid);
        room.name = "Evening Tea";
        JsonObject line = new JsonObject();
        line.addProperty("userId", ownerUid);
        line.addProperty("nick", "Mira");
        line.addProperty("type", 0);
        line.addProperty("content", "Tea is served");
        room.messages.add(line);

        FragmentActivity home = RoomScreens.home(server, "Sam");
        long uid = UserInfoHelper.getUid2();
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Evening Tea");

        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid
                && RoomScreens.chatShows(voice, "Tea is served"));
        assertTrue(RoomScreens.shows(voice, "Evening Tea"));
        assertTrue(RoomScreens.shows(voice, "Mira"));
        assertTrue(RoomScreens.shows(voice, voice.getString(com.dallevex.keke.R.string.room_welcome_info)));
        assertTrue(server.state().room(ownerUid).members.contains(uid));
        assertEquals(ownerUid, AppState.currentRoomId);
    }
}
