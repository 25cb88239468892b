package com.melnotia.maimai.singlechat;

import android.view.MotionEvent;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.tablive.LiveScreens;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.melnotia.maimai.singlechat.widget.SingleChatFloatWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The one-to-one paid voice chat as the host lives it: a call coming in (request notify), refusing it, one the caller
 * cancels, taking the next, the float bubble off the chat page and hanging up from it. (A class
 * of its own: the chat manager and the app's connection are one per process, as the app has one
 * Application.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SingleChatHostTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void aHostRefusesACallTakesTheNextAndHangsUpFromTheFloatBubble() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account vic = LiveScreens.newAccount(server, "Vic");
        server.state().credit(vic.uid, 100);
        BackendState.Account me = LiveScreens.newAccount(server, "Hana");
        server.live().makeHost(me.uid).orderSwitch = true;
        HomePageActivity home = LiveScreens.home();
        LiveScreens.waitFor("the app's connection", () -> server.im().isConnected(me.uid));

        // The first call he refuses.
        LiveScreens.call(server, vic.uid, "/room/chat/single/connect", "{\"uid\":" + me.uid + "}");
        SingleChatActivity ringing = LiveScreens.started(SingleChatActivity.class);
        LiveApi.Order refused = server.live().lastOrder(me.uid);
        LiveScreens.clickText(ringing.getWindow().getDecorView(), "Refuse");
        LiveScreens.waitFor("the refusal", () -> refused.status == LiveApi.STATE_CLOSED && ringing.isFinishing());
        assertEquals(LiveApi.CLOSE_REFUSED, refused.closeReason);

        // The next the caller cancels while it rings: it ends without a rating.
        LiveScreens.call(server, vic.uid, "/room/chat/single/connect", "{\"uid\":" + me.uid + "}");
        SingleChatActivity cancelled = LiveScreens.started(SingleChatActivity.class);
        LiveScreens.call(server, vic.uid, "/room/chat/single/order/cancel", "{\"orderId\":" + server.live().lastOrder(me.uid).orderId + "}");
        LiveScreens.waitFor("the cancel", cancelled::isFinishing);
        LiveScreens.backHome();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("ChatAppraiseDialog"));

        LiveScreens.call(server, vic.uid, "/room/chat/single/connect", "{\"uid\":" + me.uid + "}");
        SingleChatActivity chat = LiveScreens.started(SingleChatActivity.class);
        LiveScreens.assertShown("Vic is calling you", chat.getWindow().getDecorView());
        LiveScreens.click(chat.findViewById(R.id.single_chat_accept));
        LiveApi.Order order = server.live().lastOrder(me.uid);
        LiveScreens.waitFor("the chat", () -> order.status == LiveApi.STATE_CHATTING
                && LiveScreens.texts(chat.getWindow().getDecorView()).contains("In chat"));

        LiveScreens.backHome();
        SingleChatFloatWindow bubble = SingleChatFloatWindow.get();
        LiveScreens.waitFor("the bubble", () -> bubble.isShown() && bubble.getParent() == home.findViewById(android.R.id.content));
        LiveScreens.assertShown("Hana", bubble);
        tap(bubble, bubble.findViewById(R.id.iv_floatwind_off));
        LiveScreens.waitFor("the chat to end", () -> order.status == LiveApi.STATE_CLOSED);
        LiveScreens.waitFor("the bubble to go", () -> !bubble.isShown());
        LiveScreens.waitFor("the end of chat notice", () -> home.getSupportFragmentManager().findFragmentByTag("ChatAppraiseDialog") != null);
    }

    /**
     * A tap on the bubble (it follows touches itself) where the view is on screen.
     */
    private static void tap(View bubble, View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
