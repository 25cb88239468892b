package com.melnotia.maimai.module.chatroom;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a room, the user opens the chat input, types a line and sends it; the
 * backend keeps it and pushes it to the room (notify 2000), and the line shows in the chat list;
 * a long press on it copies it.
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

        // A long press on the line offers to copy it.
        RoomScreens.longPressChatLine(voice, "Hello room");
        RoomScreens.clickInDialog(voice.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) voice.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello room", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A picture needs a knight or higher: a plain user is offered the aristocracy page instead.
        assertTrue(voice.findViewById(R.id.chat_input_picture).performClick());
        assertTrue(voice.findViewById(R.id.chat_input_gallery).performClick());
        RoomScreens.clickInDialog(voice.getString(R.string.go));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
    }
}
