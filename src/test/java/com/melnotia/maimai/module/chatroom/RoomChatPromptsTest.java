package com.melnotia.maimai.module.chatroom;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In a room whose owner is in and has been given gifts, the room's own lines
 * prompt a listener: after a minute to follow the owner, whose row button follows her, and after
 * two minutes to take a mic, whose row button puts him on a free seat.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChatPromptsTest {

    private static final String OWNER_PHONE = "508800301";

    @Test
    public void followAndMicPromptsAct() throws Exception {
        BackendServer server = RoomScreens.backend();
        String owner = RoomScreens.session(server, OWNER_PHONE);
        long ownerUid = server.state().accountByToken(owner).uid;
        server.state().room(ownerUid).name = "Veranda";
        // The gifts she has been given in her room.
        server.state().room(ownerUid).likeValues.put(ownerUid, 500L);
        WebSocketClient ownerPhone = RoomScreens.visitor(server, owner, ownerUid);
        try {
            VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Veranda");
            long uid = UserInfoHelper.getUid2();
            RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            String follow = voice.getString(R.string.room_focus_me);
            RoomScreens.waitFor("the follow prompt", () -> RoomScreens.chatShows(voice, follow));
            assertTrue(rowButton(voice, follow).performClick());
            RoomScreens.waitFor("the owner followed", () -> server.state().account(uid).following.contains(ownerUid));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            String mic = voice.getString(R.string.room_please_chat_on_mic);
            RoomScreens.waitFor("the mic prompt", () -> RoomScreens.chatShows(voice, mic));
            assertTrue(rowButton(voice, mic).performClick());
            RoomScreens.waitFor("on a seat", () -> java.util.Arrays.stream(server.state().room(ownerUid).seats).anyMatch(s -> s == uid));
        } finally {
            ownerPhone.closeBlocking();
        }
    }

    /**
     * The button of the chat row that shows this text.
     */
    private static View rowButton(VoiceChatActivity voice, String text) {
        View row = RoomScreens.chatLine(voice, text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View button = row.findViewById(R.id.iv_item_chat_simple_focus);
        assertTrue(button.isShown());
        return button;
    }
}
