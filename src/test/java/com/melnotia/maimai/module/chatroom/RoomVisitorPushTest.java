package com.melnotia.maimai.module.chatroom;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Another user comes into the room from her own phone and takes a seat; the
 * room shows her entry, coloured by gender, puts her on the seat (pushes 1106 and 1103), and
 * her new name there (1104).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomVisitorPushTest {

    private static final String VISITOR_PHONE = "508800101";

    @Test
    public void aVisitorsEntryAndSeatReachTheRoom() throws Exception {
        BackendServer server = RoomScreens.backend();
        long ownerUid = RoomScreens.account(server, "Hana");
        server.state().room(ownerUid).name = "Loft";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Loft");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        // The visitor's phone: signed in, its IM connection subscribes to the room.
        String visitor = RoomScreens.session(server, VISITOR_PHONE);
        long visitorUid = server.state().accountByToken(visitor).uid;
        server.state().account(visitorUid).profile.addProperty("sNick", "Zoe");
        server.state().account(visitorUid).profile.addProperty("iGender", 1);
        WebSocketClient phone = RoomScreens.visitor(server, visitor, ownerUid);
        try {
            // The entry banner (it slides in and out) names her.
            TextView banner = voice.findViewById(R.id.tv_barrage_enter_room);
            RoomScreens.waitFor("the entry banner", () -> banner.getText().toString().contains("Zoe"));
            // Her name in the women's colour.
            ForegroundColorSpan[] name = ((Spanned) banner.getText()).getSpans(0, 3, ForegroundColorSpan.class);
            assertEquals(Color.parseColor("#FC00FF"), name[0].getForegroundColor());

            RoomScreens.call(server, visitor, "/room/seat/member/update", "{\"roomId\":" + ownerUid + ",\"seat\":2,\"op\":1}");
            RoomScreens.waitFor("the visitor on the seat", () -> RoomScreens.shows(voice, "Zoe"));
            assertEquals(visitorUid, server.state().room(ownerUid).seats[2]);

            RoomScreens.call(server, visitor, "/user/info/update", "{\"sNick\":\"Zed\"}");
            RoomScreens.waitFor("his new name on the seat", () -> RoomScreens.shows(voice, "Zed"));
        } finally {
            phone.closeBlocking();
        }
    }
}
