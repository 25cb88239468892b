/*
 * Tests the host's order pages, found through LiveScreens.hostPage by their tab titles. open boots
 * the test server, makes a new account a host with the given voice URL, and waits until the page
 * shows the starting price of 10/min. The server and host fields it sets are what the tests then
 * inspect. Orders are turned on past the HostSwithDialog tip, and the price dialog writes a new
 * price to the host. With an empty voice URL, the tip's cancel leads to a HostTipsDialog refusal
 * with the switch left off. The history test builds a finished, graded order through direct API
 * calls before opening the Details page.
 */
package com.melnotia.maimai.module.tablive;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.ui.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A host's order settings: the order switch with its first-time tip, the price per
 * minute, the order history and income; and the server's refusal of the switch (12009 no voice
 * introduction).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostServiceTest {

    /**
     * Filled in by open, or directly by the history test; the assertions read the server-side host
     * object, which changes as the app calls the API.
     */
    private BackendServer server;
    private LiveApi.Host host;

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    private HostServiceFragment open(String voiceUrl) throws Exception {
        server = LiveScreens.boot();
        BackendState.Account me = LiveScreens.newAccount(server, "Hana");
        host = server.live().makeHost(me.uid);
        host.voiceUrl = voiceUrl;
        HomePageActivity home = LiveScreens.home();
        HostServiceFragment page = LiveScreens.hostPage(home, "Orders", HostServiceFragment.class);
        // Waiting for the price shows that the page has loaded the host's settings before any
        // switch is clicked.
        LiveScreens.waitFor("the price", () -> LiveScreens.texts(page.getView()).contains("10/min"));
        return page;
    }

    @Test
    public void aHostTurnsOrdersOnPastTheTipAndSetsHisPrice() throws Exception {
        HostServiceFragment page = open("https://cdn.example/hana.mp3");
        SwitchButton orders = page.getView().findViewById(R.id.setting_switch);
        assertFalse(orders.isChecked());
        LiveScreens.click(orders);
        HostSwithDialog tip = LiveScreens.dialog(page, HostSwithDialog.class);
        LiveScreens.click(tip.getView().findViewById(R.id.host_switch_ok));
        // Waits on the server-side flag first, then checks that the switch on screen agrees with
        // it.
        LiveScreens.waitFor("orders on", () -> host.orderSwitch);
        assertTrue(orders.isChecked());

        LiveScreens.click(page.getView().findViewById(R.id.price_container));
        HostPriceDialog price = LiveScreens.dialog(page, HostPriceDialog.class);
        ((EditText) price.getView().findViewById(R.id.host_price_input)).setText("25");
        LiveScreens.click(price.getView().findViewById(R.id.host_price_ok));
        LiveScreens.waitFor("the new price", () -> LiveScreens.texts(page.getView()).contains("25/min"));
        assertTrue(host.price == 25);
    }

    @Test
    public void withoutAVoiceIntroductionTheServerRefusesAndTheSwitchGoesBack() throws Exception {
        // An empty voice URL means this host has no voice introduction.
        HostServiceFragment page = open("");
        SwitchButton orders = page.getView().findViewById(R.id.setting_switch);
        LiveScreens.click(orders);
        HostSwithDialog tip = LiveScreens.dialog(page, HostSwithDialog.class);
        LiveScreens.click(tip.getView().findViewById(R.id.host_switch_cancel));

        HostTipsDialog refusal = LiveScreens.dialog(page, HostTipsDialog.class);
        LiveScreens.assertShown("Please record your voice introduction first", refusal.getView());
        assertFalse(orders.isChecked());
        assertFalse(host.orderSwitch);
        // The refusal dialog shows a button under the same id as the tip's confirm button.
        assertTrue(refusal.getView().findViewById(R.id.host_switch_ok).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theOrderHistoryShowsTodaysChatAndTheIncome() throws Exception {
        server = LiveScreens.boot();
        BackendState.Account vic = LiveScreens.newAccount(server, "Vic");
        server.state().credit(vic.uid, 100);
        BackendState.Account me = LiveScreens.newAccount(server, "Hana");
        host = server.live().makeHost(me.uid);
        host.orderSwitch = true;
        // Runs the order through the API as each side would: Vic connects and gets an orderId,
        // Hana accepts, and Vic closes the order and grades it 4. This leaves one finished, graded
        // order for the Details page.
        long orderId = LiveScreens.call(server, vic.uid, "/room/chat/single/connect", "{\"uid\":" + me.uid + "}")
                .getAsJsonObject().get("orderId").getAsLong();
        LiveScreens.call(server, me.uid, "/room/chat/single/order/accept", "{\"orderId\":" + orderId + "}");
        LiveScreens.call(server, vic.uid, "/room/chat/single/order/close", "{\"orderId\":" + orderId + "}");
        LiveScreens.call(server, vic.uid, "/room/chat/single/order/evaluation", "{\"orderId\":" + orderId + ",\"grade\":4}");
        HomePageActivity home = LiveScreens.home();

        HostServiceHistoryFragment history = LiveScreens.hostPage(home, "Details", HostServiceHistoryFragment.class);
        LiveScreens.waitFor("the order", () -> LiveScreens.texts(history.getView()).contains("Vic"));
        // The grade of 4 is shown with one decimal, as "4.0".
        assertTrue(LiveScreens.texts(history.getView()).contains("4.0"));
        // The weekly income must read 10 after this one order.
        assertTrue(((TextView) history.getView().findViewById(R.id.host_order_weekly)).getText().toString().equals("10"));
    }
}
