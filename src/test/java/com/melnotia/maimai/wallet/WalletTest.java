package com.melnotia.maimai.wallet;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;

/**
 * The wallet from the me tab: the balance and the products from the server; a store purchase is
 * sent as an order, paid once and consumed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletTest {

    @After
    public void emptyTheStore() {
        BillingClient.setTestPurchase(null);
    }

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
        assertEquals(3, products.getAdapter().getItemCount());
        products.getChildAt(1).performClick();
        AppBoot.idle(1500);

        assertEquals(3000, me.balance);
        assertEquals("3000", balance(wallet));
        // Consumed: the store has it no more, so a second tap buys nothing.
        products.getChildAt(1).performClick();
        AppBoot.idle(800);
        assertEquals(3000, me.balance);
    }
}
