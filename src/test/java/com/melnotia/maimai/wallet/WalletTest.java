/*
 * Tests the wallet screen reached from the me tab, with the store's answer fixed through
 * BillingClient.setTestPurchase before the wallet opens. After each test the stored purchase is
 * cleared. Each test logs in with its own phone number, so the two accounts and their balances
 * stay apart on the shared server.
 */
package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dallevex.keke.R;
import com.google.gson.JsonObject;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wallet from the me tab: the balance and the products from the server; a store purchase is
 * sent as an order, paid once and consumed; a failed one is reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletTest {

    @After
    public void emptyTheStore() {
        // The test purchase is held statically, so it is cleared here, or the next test would find
        // it already in the store.
        BillingClient.setTestPurchase(null);
    }

    /**
     * Boots the app for the phone number, opens the wallet from the me tab, and idles 800 ms so
     * the balance and product list can load before the caller reads them.
     */
    private static Activity wallet(String phone) throws Exception {
        Application app = MeScreens.boot(phone);
        Activity wallet = MeScreens.open(MeScreens.home(app), R.id.mine_wallet);
        AppBoot.idle(800);
        return wallet;
    }

    private static String balance(Activity wallet) {
        return ((TextView) wallet.findViewById(R.id.tv_mywallet_money)).getText().toString();
    }

    @Test
    public void aStorePurchaseIsPaidOnceAndConsumed() throws Exception {
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"coins_3000\","
                + "\"purchaseToken\":\"token-0001\",\"purchaseState\":1}", "signature"));
        Activity wallet = wallet("501230061");
        BackendState.Account me = MeScreens.server.state().account(MeScreens.uid("501230061"));
        assertEquals("0", balance(wallet));

        RecyclerView products = wallet.findViewById(R.id.rcv_mywallet);
        // The server offers three products; child 1 is the second row, and buying it raises the
        // balance from 0 to 3000.
        assertEquals(3, products.getAdapter().getItemCount());
        products.getChildAt(1).performClick();
        AppBoot.idle(1500);

        assertEquals(3000, me.balance);
        assertEquals("3000", balance(wallet));
        // Consumed: the store has it no more, so a second tap buys nothing.
        products.getChildAt(1).performClick();
        AppBoot.idle(800);
        // Still 3000 after the second tap, which shows the consumed purchase was paid only once.
        assertEquals(3000, me.balance);
    }

    @Test
    public void aFailedPurchaseIsReportedToTheServer() throws Exception {
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.0002\",\"productId\":\"coins_3000\","
                + "\"purchaseToken\":\"token-0002\",\"purchaseState\":1}", "signature"));
        Activity wallet = wallet("501230062");
        // The store has the product no more when it is tapped: the purchase fails.
        BillingClient.setTestPurchase(null);
        ((RecyclerView) wallet.findViewById(R.id.rcv_mywallet)).getChildAt(1).performClick();
        AppBoot.idle(800);

        // Reads the first client error the server received. The checks below compare its type, the
        // start of its message, and the uid of the account that made the purchase.
        JsonObject report = MeScreens.server.state().clientErrors().get(0);
        assertEquals("Wallet", report.get("type").getAsString());
        assertTrue(report.get("msg").getAsString().startsWith("purchase failed code=4"));
        assertEquals(String.valueOf(MeScreens.uid("501230062")), report.get("uid").getAsString());
    }
}
