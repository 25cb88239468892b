/*
 * Drives the paid one-to-one chat end to end under Robolectric against the in-memory backend that
 * LiveScreens boots: the test seeds a host and a funded visitor on the server, then plays the
 * visitor through the app's screens and the host through direct server calls. The server's order
 * object and account are read back to check the result after each screen step. The steps must run
 * in order, because each waits on what the one before it set up.
 */
package com.melnotia.maimai.singlechat;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.tablive.HostListFragment;
import com.melnotia.maimai.module.tablive.LiveScreens;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.melnotia.maimai.singlechat.appraise.ChatAppraiseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The one-to-one paid voice chat, as the visitor lives it: the call from the host list,
 * the host taking it (state notify), hanging up (the minute paid), and rating the chat.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SingleChatTest {

    @After
    public void tearDown() {
        // JUnit runs this after the test whether it passed or failed, so a failed run does not
        // leave the logged-in state behind for the next test.
        LiveScreens.loggedOut();
    }

    @Test
    public void aVisitorCallsTalksHangsUpAndRatesTheHost() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account hana = LiveScreens.newAccount(server, "Hana");
        LiveApi.Host host = server.live().makeHost(hana.uid);
        // Set on the server's host object before the home screen starts, so the host list the app
        // loads already carries it.
        host.orderSwitch = true;
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        // The visitor starts with 100, and after hanging up the test expects 90: the 10 taken is
        // the one minute charged.
        server.state().credit(me.uid, 100);
        HomePageActivity home = LiveScreens.home();

        HostListFragment list = LiveScreens.hostList(home);
        RecyclerView rows = list.getView().findViewById(R.id.live_recommend_recycler_view);
        // Rows arrive asynchronously after the list loads, so this polls until Hana's name shows
        // before a row is looked up and tapped.
        LiveScreens.waitFor("Hana's row", () -> LiveScreens.texts(rows).contains("Hana"));
        LiveScreens.click(LiveScreens.row(rows, "Hana").findViewById(R.id.host_connect));
        SingleChatActivity chat = LiveScreens.started(SingleChatActivity.class);
        LiveScreens.assertShown("Waiting for the host to answer…", chat.getWindow().getDecorView());

        // The later checks on status and grade read this same object, so they only pass if the
        // server updates the order in place.
        LiveApi.Order order = server.live().lastOrder(me.uid);
        // The host's acceptance reaches the app as a push over the IM socket, so the app must be
        // connected before the accept call, or the notice could go out before the app is
        // listening.
        LiveScreens.waitFor("the app's connection", () -> server.im().isConnected(me.uid));
        // Called with Hana's uid, so the server treats the accept as coming from the host and not
        // from the visitor.
        LiveScreens.call(server, hana.uid, "/room/chat/single/order/accept", "{\"orderId\":" + order.orderId + "}");
        LiveScreens.waitFor("the chat", () -> LiveScreens.texts(chat.getWindow().getDecorView()).contains("In chat"));

        LiveScreens.click(chat.findViewById(R.id.single_chat_hangup));
        LiveScreens.waitFor("the chat to end", chat::isFinishing);
        assertEquals(LiveApi.STATE_CLOSED, order.status);
        assertEquals(90, server.state().account(me.uid).balance);

        LiveScreens.backHome();
        // Once back on the home screen, the rating dialog is looked up by its tag on the home
        // activity's fragment manager, not on the finished chat screen.
        Fragment rating = home.getSupportFragmentManager().findFragmentByTag("ChatAppraiseDialog");
        assertTrue(rating instanceof ChatAppraiseDialog);
        ViewGroup stars = rating.getView().findViewById(R.id.fivestar_singlechat_appraise);
        // Child 4 is the fifth star, which is why the grade awaited below is 5.
        LiveScreens.click(stars.getChildAt(4));
        LiveScreens.click(rating.getView().findViewById(R.id.btn_singlechat_appraise_ok));
        LiveScreens.waitFor("the rating", () -> order.grade == 5);
    }
}
