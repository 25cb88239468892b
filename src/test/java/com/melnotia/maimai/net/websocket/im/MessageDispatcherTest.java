/*
 * Tests MessageDispatcher.onNotify on hand-built websocket responses under Robolectric with a
 * plain Application. setUp initialises AppContext and Utils with that application and registers a
 * catch-all EventBus subscriber. tearDown unregisters it so subscribers do not pile up across
 * tests. The one test feeds a notify for a uri expected to be mapped and one for an unmapped uri,
 * then checks that only the first is posted, decoded as RoomInfoNotify.
 */
package com.melnotia.maimai.net.websocket.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.net.model.jce.RoomInfoNotify;
import com.melnotia.maimai.net.websocket.WebSocketResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageDispatcherTest {

    public static class Received {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }

    private final Received received = new Received();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Utils.init(app);
        EventBus.getDefault().register(received);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(received);
    }

    /**
     * Builds a response with header command 1 and message id 7, and a JSON body holding the uri
     * and the command payload embedded as a string value, not as a nested object.
     */
    private static WebSocketResponse notify(long uri, String command) {
        WebSocketResponse.Header header = new WebSocketResponse.Header();
        header.command = 1;
        header.messageId = 7;
        JsonObject body = new JsonObject();
        body.addProperty("uri", uri);
        body.addProperty("command", command);
        return new WebSocketResponse(header, new WebSocketResponse.Body(body.toString()));
    }

    @Test
    public void aRegisteredNotifyIsPostedAsItsClassAndAnUnknownUriIsDropped() {
        MessageDispatcher dispatcher = new MessageDispatcher();

        dispatcher.onNotify(notify(1105, "{\"tRoomInfo\":{\"lUid\":42,\"sName\":\"Night Talk\"}}"));
        // 987654 is a uri the dispatcher must not map; it may post nothing, so the event count
        // stays at one.
        dispatcher.onNotify(notify(987654, "{\"tRoomInfo\":{\"lUid\":43}}"));

        assertEquals(1, received.events.size());
        assertTrue(received.events.get(0) instanceof RoomInfoNotify);
        RoomInfoNotify roomNotify = (RoomInfoNotify) received.events.get(0);
        // Both fields come from the tRoomInfo object inside the command string of the first
        // notify.
        assertEquals(42L, roomNotify.tRoomInfo.lUid);
        assertEquals("Night Talk", roomNotify.tRoomInfo.sName);
    }
}
