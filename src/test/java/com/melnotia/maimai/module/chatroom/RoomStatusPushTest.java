package com.melnotia.maimai.module.chatroom;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.login.LoginMainActivity;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room pushes of the server's own acts reach the room: the owner's new room
 * type (1110) and the count of the room and its sub-rooms (1112) show in the header, a visitor's
 * gift raises his level (1117, the level-up banner), his head frame for the user shows in the chat
 * (5100), the operators' host task puts the star badge on the owner's seat (120007), and an account
 * ban (3000, eType 0) closes the room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomStatusPushTest {

    @Test
    public void theServersActsReachTheRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Kai");
        String owner = RoomScreens.session(server, server.state().account(ownerUid).phone);
        BackendState.Room hall = server.state().room(ownerUid);
        hall.name = "Main Hall";
        hall.subState = 1;
        long visitorUid = RoomScreens.account(server, "Zed");
        BackendState.Room side = server.state().createSubRoom(hall, visitorUid);
        side.name = "Side Room";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Mia"), "Main Hall");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);
        TextView count = voice.findViewById(R.id.chat_room_num);
        RoomScreens.waitFor("the count", () -> "1".equals(count.getText().toString()));
        String visitor = RoomScreens.session(server, server.state().account(visitorUid).phone);

        RoomScreens.call(server, owner, "/room/type/update", "{\"roomId\":" + ownerUid + ",\"type\":2}");
        TextView type = voice.findViewById(R.id.chat_room_type);
        RoomScreens.waitFor("the new type", () -> type.isShown() && "Music".equals(type.getText().toString()));

        // A user comes into the sub-room: the hall counts him with its own.
        WebSocketClient phone = RoomScreens.visitor(server, visitor, side.roomId);
        RoomScreens.waitFor("the count with the sub-room", () -> "2".equals(count.getText().toString()));
        phone.closeBlocking();
        RoomScreens.waitFor("the count without him", () -> "1".equals(count.getText().toString()));

        // He comes into the hall and spends 100 coins on a gift to the user: his wealth reaches
        // level 1, and the room shows it for a few seconds
        // (the screen's views are read as they are put up).
        server.state().account(visitorUid).balance = 250;
        List<String> banners = new ArrayList<>();
        ((ViewGroup) voice.findViewById(android.R.id.content)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof TextView) {
                            banners.add(((TextView) child).getText().toString());
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        phone = RoomScreens.visitor(server, visitor, ownerUid);
        try {
            RoomScreens.call(server, visitor, "/room/member/gift",
                    "{\"roomId\":" + ownerUid + ",\"giftId\":2,\"giftNum\":10,\"tids\":[" + uid + "]}");
            RoomScreens.waitFor("the level-up banner", () -> banners.contains("Zed reached LV1"));
            assertEquals(1, server.state().account(visitorUid).profile.get("iRichLevel").getAsInt());
            assertEquals(1, server.state().account(uid).profile.get("iCharmLevel").getAsInt());

            // He sends her three of a head frame (150 coins): the room's chat shows it.
            RoomScreens.call(server, visitor, "/room/member/equip", "{\"roomId\":" + ownerUid
                    + ",\"equipType\":1,\"equipNum\":3,\"equipId\":1,\"tids\":[" + uid + "]}");
            RoomScreens.waitFor("the head frame's line", () -> RoomScreens.chatShows(voice, "x3"));
            assertEquals(0, server.state().account(visitorUid).balance);
        } finally {
            phone.closeBlocking();
        }

        // The owner comes in; the operators set his host task at 3 of 5 stars: two stars on his seat.
        phone = RoomScreens.visitor(server, owner, ownerUid);
        try {
            ViewGroup badge = voice.findViewById(R.id.hosttask_owner);
            server.im().hostTask(ownerUid, 3, 5);
            RoomScreens.waitFor("the star badge", () -> badge.isShown()
                    && "2".equals(((TextView) badge.getChildAt(1)).getText().toString()));
        } finally {
            phone.closeBlocking();
        }

        // The operators ban the user's account: the room closes and he is signed out.
        server.im().ban(uid, 24 * 3600);
        RoomScreens.waitFor("the room closed", voice::isFinishing);
        assertFalse(hall.members.contains(uid));
        assertFalse(UserInfoHelper.isLoggedIn());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
