/*
 * Fills the chat list of the room Terrace and checks what its rows do. An outside user enters
 * Terrace, then the owner locks and unlocks it, and a second account joined through its own
 * websocket posts a picture and then a link to another room, Garden. Each step waits for its line
 * to show before acting on it. The notice bar, the picture row and the link's clickable span are
 * then clicked, and the test checks which screen or room each one leads to.
 */
package com.melnotia.maimai.module.chatroom;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.oversea.ui.media.ImageViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.utils.DeepLinkUtil;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room's notice line on entry (its bar opens the room's page), the lines the
 * room's pushes bring into the chat list and what their rows do: the owner's unlock (notify 1109), another user's picture (notify 2000, eType 1), which opens
 * the image viewer, and his room link, which after the user's confirmation takes him into that
 * room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomChatLinesTest {

    /**
     * The two phones give the owner and the visitor their own accounts and session tokens, so each
     * can make backend calls as itself.
     */
    private static final String OWNER_PHONE = "508800201";
    private static final String VISITOR_PHONE = "508800202";

    @Test
    public void pushedLinesShowAndTheirRowsAct() throws Exception {
        BackendServer server = RoomScreens.backend();
        String owner = RoomScreens.session(server, OWNER_PHONE);
        long ownerUid = server.state().accountByToken(owner).uid;
        server.state().room(ownerUid).name = "Terrace";
        server.state().room(ownerUid).notice = "Be kind here";
        long gardenUid = RoomScreens.account(server, "Kai");
        server.state().room(gardenUid).name = "Garden";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Terrace");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);
        RoomScreens.waitFor("the notice line", () -> RoomScreens.chatShows(voice, "Be kind here"));

        // Locking with 1234 first gives the next call something to undo; the call with password 0
        // is the unlock the test waits for.
        RoomScreens.call(server, owner, "/room/lock/update", "{\"roomId\":" + ownerUid + ",\"password\":1234}");
        RoomScreens.call(server, owner, "/room/lock/update", "{\"roomId\":" + ownerUid + ",\"password\":0}");
        RoomScreens.waitFor("the unlock line", () -> RoomScreens.chatShows(voice, voice.getString(R.string.room_owner_unlock_room)));

        String visitor = RoomScreens.session(server, VISITOR_PHONE);
        // The visitor's socket stays subscribed to Terrace while he posts, and it is closed in the
        // finally block even when a wait fails.
        WebSocketClient phone = RoomScreens.visitor(server, visitor, ownerUid);
        try {
            // The picture sits under the backend's own base URL, and the viewer's imgUrl extra
            // must carry this exact string.
            String picture = server.baseUrl() + "/chat/sunset.png";
            RoomScreens.call(server, visitor, "/room/message", "{\"roomId\":" + ownerUid + ",\"eType\":1,\"content\":\"" + picture + "\"}");
            String pictureLine = voice.getString(R.string.have_sent_a_picture);
            RoomScreens.waitFor("the picture line", () -> RoomScreens.chatShows(voice, pictureLine));
            // Drains the activities already started, so the next reads see only what the following
            // clicks start.
            while (shadowOf(voice).getNextStartedActivity() != null) {
                // earlier screens
            }
            // The notice bar opens the room's page in PTWebViewActivity.
            assertTrue(voice.findViewById(R.id.view_chat_notice_container).performClick());
            Intent page = shadowOf(voice).getNextStartedActivity();
            assertEquals(PTWebViewActivity.class.getName(), page.getComponent().getClassName());
            // Clicking the picture row opens ImageViewActivity, which gets the posted URL as
            // imgUrl.
            assertTrue(RoomScreens.chatLine(voice, pictureLine).performClick());
            Intent viewer = shadowOf(voice).getNextStartedActivity();
            assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(picture, viewer.getStringExtra("imgUrl"));

            // The content is "Come over " followed by ROOM_PREFIX and Garden's uid, and the row is
            // expected to show the who_enter_the_room text built from only the part before the
            // link.
            RoomScreens.call(server, visitor, "/room/message", "{\"roomId\":" + ownerUid + ",\"eType\":0,\"content\":\"Come over "
                    + DeepLinkUtil.ROOM_PREFIX + gardenUid + "\"}");
            String linkLine = voice.getString(R.string.who_enter_the_room, "Come over ");
            RoomScreens.waitFor("the room link line", () -> RoomScreens.chatShows(voice, linkLine));
            TextView link = RoomScreens.chatLine(voice, linkLine);
            // The row must hold exactly one ClickableSpan, the room link, and calling its onClick
            // acts as tapping it.
            ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(link);
            // The link first asks for confirmation; only after Enter does the screen move to the
            // linked room.
            RoomScreens.clickInDialog(voice.getString(R.string.enter));
            // Entry counts only when the socket's subscription switches to Garden's uid and the
            // screen shows its name.
            RoomScreens.waitFor("the linked room entered", () -> server.im().subscribedRoom(uid) == gardenUid
                    && RoomScreens.shows(voice, "Garden"));
        } finally {
            phone.closeBlocking();
        }
    }
}
