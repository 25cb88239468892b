package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 9, job 9: what the owner does from her own phone reaches a user in her room as pushes:
 * the room info (new name), the lock (a chat line), clearing the chat, and the kick, which puts
 * him out of the room.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomPushTest {

    private static final String OWNER_PHONE = "508800001";

    @Test
    public void theOwnersChangesReachTheRoomAndHerKickPutsTheUserOut() throws Exception {
        BackendServer server = RoomScreens.backend();
        String owner = ownerSession(server);
        long ownerUid = server.state().accountByToken(owner).uid;
        server.state().room(ownerUid).name = "Porch";
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ben"), "Porch");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == ownerUid);

        call(server, owner, "/room/info/update", "{\"roomId\":" + ownerUid + ",\"name\":\"Back Porch\"}");
        RoomScreens.waitFor("the new name", () -> RoomScreens.shows(voice, "Back Porch"));

        call(server, owner, "/room/lock/update", "{\"roomId\":" + ownerUid + ",\"password\":1234}");
        String locked = voice.getString(R.string.room_owner_lock_room);
        RoomScreens.waitFor("the lock line", () -> RoomScreens.chatShows(voice, locked));

        call(server, owner, "/room/message/clean", "{\"roomId\":" + ownerUid + "}");
        RoomScreens.waitFor("the chat cleared", () -> !RoomScreens.chatShows(voice, locked));

        call(server, owner, "/room/member/kick", "{\"roomId\":" + ownerUid + ",\"tid\":" + uid + "}");
        RoomScreens.waitFor("the room closed", voice::isFinishing);
        assertFalse(server.state().room(ownerUid).members.contains(uid));
        assertTrue(server.state().room(ownerUid).kicked.contains(uid));
    }

    /**
     * The owner signs in on her own phone; her session token.
     */
    private static String ownerSession(BackendServer server) throws IOException {
        call(server, null, "/user/sms/send", "{\"phone\":\"" + OWNER_PHONE + "\",\"callingCode\":966,\"captcha\":\"\"}");
        String code = server.lastSmsCode(966, OWNER_PHONE);
        return call(server, null, "/user/login/sms", "{\"callingCode\":966,\"phone\":\"" + OWNER_PHONE
                + "\",\"code\":\"" + code + "\"}").getAsJsonObject("data").getAsJsonObject("token").get("token").getAsString();
    }

    private static JsonObject call(BackendServer server, String token, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.apiUrl() + path)
                .post(RequestBody.create(MediaType.get("application/json"), json));
        if (token != null) {
            request.header("Cookie", "mm-token=" + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertEquals(path + ": " + reply, 200, reply.get("code").getAsInt());
            return reply;
        }
    }
}
