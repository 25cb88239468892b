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
        WebSocket ws = client.newWebSocket(new Request.Builder().url(server.wsUrl())
                .header("Cookie", "mm-token=" + token).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
            }
        });
        ws.send("{\"header\":{\"command\":12,\"messageId\":1},\"body\":\"{\\\"roomId\\\":" + uid + ",\\\"password\\\":\\\"\\\"}\"}");
        JsonObject ack = frame(frames);
        assertEquals(13, ack.getAsJsonObject("header").get("command").getAsInt());
        assertEquals("{\"code\":0}", ack.get("body").getAsString());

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
