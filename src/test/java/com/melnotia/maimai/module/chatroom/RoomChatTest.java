package com.melnotia.maimai.module.chatroom;

import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 9, job 3: in a room, the user opens the chat input, types a line and sends it; the
 * backend keeps it and pushes it to the room (notify 2000), and the line shows in the chat list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChatTest {

    @Test
    public void sentLineComesBackIntoTheChatList() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Ola");
        server.state().room(ownerUid).name = "Chat Corner";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Chat Corner");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        assertTrue(voice.findViewById(R.id.emotion_chat).performClick());
        ((EditText) voice.findViewById(R.id.chat_input_edit)).setText("Hello room");
        assertTrue(voice.findViewById(R.id.chat_input_send).performClick());

        RoomScreens.waitFor("the line in the chat list", () -> RoomScreens.chatShows(voice, "Hello room"));
        assertEquals(1, server.state().room(ownerUid).messages.size());
        assertEquals("Hello room", server.state().room(ownerUid).messages.get(0).get("content").getAsString());
    }
}
