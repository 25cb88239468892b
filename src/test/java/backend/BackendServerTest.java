// Test of the stand-in for the app's backend (stubs/backend): register and log in over HTTP, then
// a websocket push to a subscribed room and the forced logout, on a plain JVM.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackendServerTest {

    private final BackendServer server = new BackendServer();
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String method, String path, String json, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(server.apiUrl() + path)
                .header("Cookie", "mm-token=" + (token == null ? "" : token));
        if (json != null) {
            request.method(method, RequestBody.create(MediaType.get("application/json"), json));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject frame(BlockingQueue<String> frames) throws InterruptedException {
        String text = frames.poll(5, TimeUnit.SECONDS);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static long uri(JsonObject frame) {
        return JsonParser.parseString(frame.get("body").getAsString()).getAsJsonObject().get("uri").getAsLong();
    }

    /**
     * The command of the next NOTIFY with this uri; other frames are passed over.
     */
    private static JsonObject notify(BlockingQueue<String> frames, long uri) throws InterruptedException {
        while (true) {
            JsonObject frame = frame(frames);
            if (frame.getAsJsonObject("header").get("command").getAsInt() == 1 && uri(frame) == uri) {
                return JsonParser.parseString(JsonParser.parseString(frame.get("body").getAsString())
                        .getAsJsonObject().get("command").getAsString()).getAsJsonObject();
            }
        }
    }

    private WebSocket connect(String token, long roomId, String password, final BlockingQueue<String> frames) {
        WebSocket ws = client.newWebSocket(new Request.Builder().url(server.wsUrl())
                .header("Cookie", "mm-token=" + token).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
            }
        });
        ws.send("{\"header\":{\"command\":12,\"messageId\":1},\"body\":\"{\\\"roomId\\\":" + roomId
                + ",\\\"password\\\":\\\"" + password + "\\\"}\"}");
        return ws;
    }

    private static int code(JsonObject reply) {
        return reply.get("code").getAsInt();
    }

    @Test
    public void lockedRoomGiftAndKick() throws Exception {
        long owner = server.state.createPhoneAccount(966, "501110001").uid;
        long guest = server.state.createPhoneAccount(966, "501110002").uid;
        String ownerToken = server.state.newSession(server.state.account(owner)).token;
        String guestToken = server.state.newSession(server.state.account(guest)).token;
        BlockingQueue<String> ownerFrames = new LinkedBlockingQueue<>();
        BlockingQueue<String> guestFrames = new LinkedBlockingQueue<>();
        WebSocket ownerWs = connect(ownerToken, owner, "", ownerFrames);
        notify(ownerFrames, 1106);

        // A locked room asks for its 4-digit password; a wrong one is refused with 112.
        assertEquals(200, code(call("POST", "/room/lock/update", "{\"roomId\":" + owner + ",\"password\":1234}", ownerToken)));
        assertTrue(notify(ownerFrames, 1109).get("isLocked").getAsBoolean());
        String room = "{\"roomId\":" + owner + ",\"password\":\"1111\"}";
        assertTrue(call("POST", "/room/base/info/getRoomInfo", room, guestToken).getAsJsonObject("data").get("bLocked").getAsBoolean());
        assertEquals(112, code(call("POST", "/room/locked/enter", room, guestToken)));
        assertFalse(call("POST", "/room/locked/enter", room.replace("1111", "1234"), guestToken)
                .getAsJsonObject("data").get("bLocked").getAsBoolean());
        WebSocket guestWs = connect(guestToken, owner, "1234", guestFrames);
        assertEquals(guest, notify(ownerFrames, 1106).getAsJsonObject("tInfo").get("lUid").getAsLong());

        // A gift costs balance: refused with 11000 without it, else debited and pushed to the room.
        String gift = "{\"roomId\":" + owner + ",\"giftId\":2,\"giftNum\":1,\"batch\":1,\"tids\":[" + owner + "]}";
        assertEquals(11000, code(call("POST", "/room/member/gift", gift, guestToken)));
        server.state.credit(guest, 25);
        assertEquals(200, code(call("POST", "/room/member/gift", gift, guestToken)));
        assertEquals(10, notify(ownerFrames, 5001).get("iAmount").getAsLong());
        assertEquals(15, call("GET", "/wallet/wallet/acquire", null, guestToken).getAsJsonObject("data").get("amount").getAsLong());

        // A kicked user gets the kick, is out of the room and may not come back.
        assertEquals(200, code(call("POST", "/room/member/kick", "{\"roomId\":" + owner + ",\"tid\":" + guest + "}", ownerToken)));
        assertEquals(guest, notify(guestFrames, 1108).getAsJsonObject("tInfo").get("lUid").getAsLong());
        assertEquals(guest, notify(ownerFrames, 1107).getAsJsonArray("vInfos").get(0).getAsJsonObject().get("lUid").getAsLong());
        assertEquals(12004, code(call("POST", "/room/base/info/getRoomInfo", room, guestToken)));
        ownerWs.cancel();
        guestWs.cancel();
    }

    @Test
    public void registerLoginAndPush() throws Exception {
        assertEquals(-1, call("GET", "/user/phone/check?callingCode=966&phone=501234567", null, null).get("data").getAsInt());
        call("POST", "/user/sms/send", "{\"phone\":\"501234567\",\"callingCode\":966,\"captcha\":\"\"}", null);
        String code = server.lastSmsCode(966, "501234567");
        String sessionId = call("POST", "/user/sms/verify",
                "{\"callingCode\":966,\"phone\":\"501234567\",\"code\":\"" + code + "\"}", null).get("data").getAsString();
        JsonObject registered = call("POST", "/user/password/register",
                "{\"sessionId\":\"" + sessionId + "\",\"password\":\"secret123\"}", null);
        assertTrue(registered.get("success").getAsBoolean());
        long uid = registered.getAsJsonObject("data").get("uid").getAsLong();

        JsonObject refused = call("POST", "/user/login/password",
                "{\"callingCode\":966,\"phone\":\"501234567\",\"password\":\"wrong-pass\"}", null);
        assertFalse(refused.get("success").getAsBoolean());
        assertEquals("Incorrect phone number or password", refused.get("message").getAsString());
        String token = call("POST", "/user/login/password",
                "{\"callingCode\":966,\"phone\":\"501234567\",\"password\":\"secret123\"}", null)
                .getAsJsonObject("data").get("token").getAsString();

        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocket ws = connect(token, uid, "", frames);
        JsonObject ack = frame(frames);
        assertEquals(13, ack.getAsJsonObject("header").get("command").getAsInt());
        assertEquals("{\"code\":0}", ack.get("body").getAsString());
        assertEquals(1106, uri(frame(frames)));

        // A new nickname reaches the owner's room as RoomUserInfoNotify (1104).
        call("POST", "/user/info/update", "{\"sNick\":\"Layla\",\"iGender\":1}", token);
        JsonObject notify = frame(frames);
        assertEquals(1, notify.getAsJsonObject("header").get("command").getAsInt());
        JsonObject result = JsonParser.parseString(notify.get("body").getAsString()).getAsJsonObject();
        assertEquals(1104, result.get("uri").getAsLong());
        assertEquals("Layla", JsonParser.parseString(result.get("command").getAsString()).getAsJsonObject()
                .getAsJsonObject("tInfo").get("sNickName").getAsString());
        ws.send("{\"header\":{\"command\":16,\"messageId\":" + notify.getAsJsonObject("header").get("messageId")
                + "},\"body\":\"{\\\"uri\\\":1104}\"}");
        assertEquals("Layla", call("GET", "/user/info?uid=" + uid, null, token)
                .getAsJsonObject("data").getAsJsonObject("tInfo").get("sNick").getAsString());
        for (int i = 0; i < 50 && server.im().ackedUris(uid).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(Long.valueOf(1104), server.im().ackedUris(uid).get(0));

        // The same account logging in elsewhere forces this connection out.
        call("POST", "/user/login/password", "{\"callingCode\":966,\"phone\":\"501234567\",\"password\":\"secret123\"}", null);
        assertEquals(2, frame(frames).getAsJsonObject("header").get("command").getAsInt());
        assertEquals(401, call("GET", "/user/info?uid=" + uid, null, token).get("code").getAsInt());
        ws.cancel();
    }
}
