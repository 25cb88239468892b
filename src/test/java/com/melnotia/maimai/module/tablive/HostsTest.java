/*
 * Drives the live tab's host list end to end under Robolectric against the in-process backend from
 * LiveScreens.boot. Each test seeds accounts and host records straight into server state, opens
 * the home page as the last account made, and then acts only through the views. One test calls a
 * host and cancels, checking the order the backend records. The other seeds 21 hosts to check that
 * the list pages by 20 and that a pull rebuilds it from the first page. tearDown clears the stored
 * uid and token so each test logs in from nothing.
 */
package com.melnotia.maimai.module.tablive;

import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.live.HostItem;
import com.melnotia.maimai.singlechat.activity.SingleChatActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The hosts: the list of hosts taking orders with their profile photos, and calling one
 * (and cancelling the call); the list's paging and pull to refresh.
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
        // The voice duration set here is what the row later shows as 12" with a trailing inch
        // mark.
        hana.voiceUrl = server.baseUrl() + "/voice/hana.mp3";
        hana.voiceDuration = 12;
        hana.orderSwitch = true;
        // The photo is added through the host's own session; call fails the test unless the
        // reply's success flag is true.
        LiveScreens.call(server, host.uid, "/user/photo/edit", "{\"addPhotos\":[{\"sUrl\":\"https://cdn.example/hana-1.png\"}]}");
        // Vic is made last on purpose, because home() logs the app in as the most recently made
        // account, so the viewer is the caller and not the host.
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        server.state().credit(me.uid, 100);
        HomePageActivity home = LiveScreens.home();

        HostListFragment list = LiveScreens.hostList(home);
        RecyclerView rows = list.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Hana's row", () -> LiveScreens.texts(rows).contains("Hana"));
        LiveScreens.assertShown("12\"", rows);
        RecyclerView photos = LiveScreens.row(rows, "Hana").findViewById(com.mosa.mask.R.id.recycler_view);
        // A hidden photo strip counts as 0, so only a shown strip holding exactly one photo
        // passes.
        assertEquals(1, photos.isShown() ? photos.getAdapter().getItemCount() : 0);
        LiveScreens.click(LiveScreens.row(rows, "Hana").findViewById(R.id.host_connect));

        SingleChatActivity chat = LiveScreens.started(SingleChatActivity.class);
        LiveApi.Order order = server.live().lastOrder(me.uid);
        assertEquals(me.uid, order.visitorUid);
        assertEquals(host.uid, order.hostUid);
        // The order is read straight after the chat opens, so the backend must already hold it in
        // the accepting state, not merely have it pending.
        assertEquals(LiveApi.STATE_ACCEPTING, order.status);

        // The caller changes his mind before the host answers.
        LiveScreens.clickText(chat.getWindow().getDecorView(), "Cancel");
        // The test polls the same order object it read above, so the cancel is seen only because
        // the backend updates that instance in place.
        LiveScreens.waitFor("the call to be cancelled", () -> order.status == LiveApi.STATE_CLOSED);
        assertEquals(LiveApi.CLOSE_CANCELLED, order.closeReason);
    }

    @Test
    public void theListPagesByTwentyAndAPullReloadsIt() throws Exception {
        BackendServer server = LiveScreens.boot();
        long first = 0;
        for (int i = 0; i < 21; i++) {
            long uid = LiveScreens.newAccount(server, "Page" + i).uid;
            server.live().makeHost(uid).orderSwitch = true;
            // first keeps the uid from i == 0, the host named Page0, and every later pass assigns
            // it back to itself.
            first = i == 0 ? uid : first;
        }
        LiveScreens.newAccount(server, "Vic");
        HomePageActivity home = LiveScreens.home();
        HostListFragment list = LiveScreens.hostList(home);
        // With 21 hosts and pages of 20, the first load stops at Page0 to Page19, which is why
        // Page20 must be absent.
        LiveScreens.waitFor("the first page", () -> list.adapter.getData().size() == 20);
        assertFalse(nicks(list).contains("Page20"));

        RecyclerView rows = list.getView().findViewById(R.id.live_recommend_recycler_view);
        // Position 19 is the last row of the first page; scrolling there is what makes the list
        // fetch the page holding Page20.
        rows.scrollToPosition(19);
        LiveScreens.waitFor("the next page", () -> nicks(list).contains("Page20"));

        // A host stops taking orders; the pull reloads the first page without him.
        server.live().host(first).orderSwitch = false;
        SmartRefreshLayout pull = list.getView().findViewById(R.id.live_smart_refresh_layout);
        pull.autoRefresh();
        // With Page0 switched off, 20 hosts remain and fit on one page; Page1 present and Page0
        // gone shows the list was rebuilt rather than appended to.
        LiveScreens.waitFor("the reloaded list", () -> nicks(list).contains("Page1") && !nicks(list).contains("Page0"));
    }

    /**
     * Reads the adapter's data rather than the views, so it also sees hosts whose rows are not
     * laid out on screen.
     */
    private static List<String> nicks(HostListFragment list) {
        List<String> nicks = new ArrayList<>();
        for (HostItem item : list.adapter.getData()) {
            nicks.add(item.nick);
        }
        return nicks;
    }
}
