package com.melnotia.maimai.module.tablive;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2, the hosts: the list of hosts taking orders, and calling one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostsTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void callingAHostFromTheListOpensTheChatWithARingingOrder() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account host = LiveScreens.newAccount(server, "Hana");
        LiveApi.Host hana = server.live().makeHost(host.uid);
        hana.voiceUrl = server.baseUrl() + "/voice/hana.mp3";
        hana.voiceDuration = 12;
        hana.orderSwitch = true;
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        server.state().credit(me.uid, 100);
        HomePageActivity home = LiveScreens.home();

        HostListFragment list = LiveScreens.hostList(home);
        RecyclerView rows = list.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Hana's row", () -> LiveScreens.texts(rows).contains("Hana"));
        LiveScreens.assertShown("12\"", rows);
        LiveScreens.click(rows.getChildAt(0).findViewById(R.id.host_connect));

        Application app = RuntimeEnvironment.getApplication();
        LiveScreens.waitFor("the chat page", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SingleChatActivity.class.getName());
        });
        LiveApi.Order order = server.live().lastOrder(me.uid);
        assertEquals(me.uid, order.visitorUid);
        assertEquals(host.uid, order.hostUid);
        assertEquals(LiveApi.STATE_ACCEPTING, order.status);
    }
}
