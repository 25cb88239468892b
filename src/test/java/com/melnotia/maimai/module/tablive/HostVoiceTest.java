/*
 * Puts the app's user in a one-to-one call with a host, then taps that host's voice introduction.
 * The server makes Hiro a host with a voice URL and orders on, and credits the viewer Vic. The app
 * starts the call from the connect button in the host list, and the server accepts the order for
 * Hiro once the app's IM connection is up. Back on the home page, tapping the voice must raise the
 * AbsCircleDialog question, and its Exit choice must close the order on the server.
 */
package com.melnotia.maimai.module.tablive;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;


/**
 * A host's voice introduction: in a call it first asks to end the call. (A class of its
 * own: the app's connection and chat manager are one per process.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostVoiceTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void inACallTheVoiceIntroductionAsksToEndTheCallFirst() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account host = LiveScreens.newAccount(server, "Hiro");
        // hana is the host record of the account named Hiro; its voice URL and order switch are
        // set directly on the server.
        LiveApi.Host hana = server.live().makeHost(host.uid);
        hana.voiceUrl = server.baseUrl() + "/voice/hana.mp3";
        hana.orderSwitch = true;
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        server.state().credit(me.uid, 100);
        HomePageActivity home = LiveScreens.home();
        HostListFragment list = LiveScreens.hostList(home);
        RecyclerView rows = list.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Hiro's row", () -> LiveScreens.texts(rows).contains("Hiro"));
        LiveScreens.click(LiveScreens.row(rows, "Hiro").findViewById(R.id.host_connect));
        SingleChatActivity chat = LiveScreens.started(SingleChatActivity.class);
        // The order is fetched once connect has started the chat screen; its status is read again
        // at the end.
        LiveApi.Order order = server.live().lastOrder(me.uid);
        // The accept is sent only once the server sees the app's IM connection, and the wait on
        // "In chat" then confirms that the chat screen is in the call.
        LiveScreens.waitFor("the app's connection", () -> server.im().isConnected(me.uid));
        LiveScreens.call(server, host.uid, "/room/chat/single/order/accept", "{\"orderId\":" + order.orderId + "}");
        LiveScreens.waitFor("the chat", () -> LiveScreens.texts(chat.getWindow().getDecorView()).contains("In chat"));
        // Returning home leaves the call running, which is the state the voice tap must detect.
        LiveScreens.backHome();

        LiveScreens.click(LiveScreens.row(rows, "Hiro").findViewById(R.id.host_voice_container));
        // The question is a dialog fragment, so the wait needs both the fragment and its view
        // before the text is checked.
        LiveScreens.waitFor("the question", () -> home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog") != null
                && home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog").getView() != null);
        View question = home.getSupportFragmentManager().findFragmentByTag("AbsCircleDialog").getView();
        LiveScreens.assertShown("Leave the room to use this feature", question);
        LiveScreens.clickText(question, "Exit");
        // Choosing Exit must end the call, which the server shows by moving the order to
        // STATE_CLOSED.
        LiveScreens.waitFor("the call to end", () -> order.status == LiveApi.STATE_CLOSED);
    }
}
