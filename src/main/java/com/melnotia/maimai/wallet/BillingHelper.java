/*
 * Wraps one BillingClient, built and connected in the constructor, and routes its asynchronous
 * results back through the BillingListener the caller supplies. The expected order is: wait for
 * onBillingConnected, query products with querySkuDetails, pass one SkuDetails to launchPurchase,
 * receive the bought purchases in onPurchasesUpdated, then call consumePurchase with the order the
 * server settled. Each step's result arrives later in a callback, not as a return value. A
 * disconnect is only logged.
 */
package com.melnotia.maimai.wallet;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melnotia.log.Logger;
import com.melnotia.maimai.analytics.ClientErrorReporter;
import com.melnotia.maimai.net.model.pay.PayOrder;

import java.util.List;

/**
 * The wallet's side of Google Play Billing: connects on creation, queries the products, starts a
 * purchase and consumes a purchase once the server has settled its order. The listener hears of
 * the connection, of bought purchases and of consumed ones; a failed connection or purchase is
 * reported to the server as a wallet client error.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    /**
     * The caller implements this. onPurchasesUpdated only receives a non-null list from an OK
     * response. onPurchaseConsumed gets back the same PayOrder that was handed to consumePurchase,
     * so a consume can be matched to its order.
     */
    public interface BillingListener {
        void onBillingConnected();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseConsumed(PayOrder payOrder, String token, int result);
    }

    private final Activity activity;
    private final BillingListener listener;
    /**
     * This single client serves every call for the helper's lifetime; querying, launching and
     * consuming all go through it.
     */
    private final BillingClient billingClient;

    public BillingHelper(Activity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Purchases still pending payment also reach the OK branch below, because no purchase
        // state is checked here; the listener sees them alongside completed ones.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Only bought purchases go on; a cancel or an error is logged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            listener.onPurchasesUpdated(purchases);
                        } else {
                            Logger.tag(TAG).info("purchase not made code=%s message=%s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            // A user cancel is only logged. Any other non-OK code, for example
                            // ITEM_ALREADY_OWNED, is both logged and reported as a wallet error.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                                ClientErrorReporter.reportError(ClientErrorReporter.WALLET, "purchase failed code="
                                        + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection starts asynchronously, so the constructor returns before setup has
        // finished; onBillingConnected is the signal that the client is ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onBillingConnected();
                } else {
                    Logger.tag(TAG).info("billing setup failed code=%s", billingResult.getResponseCode());
                    ClientErrorReporter.reportError(ClientErrorReporter.WALLET, "billing setup failed code="
                            + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.tag(TAG).info("billing service disconnected");
            }
        });
    }

    /**
     * The product details arrive asynchronously in responseListener. skuType is one of the
     * BillingClient.SkuType values, such as INAPP.
     */
    public void querySkuDetails(String skuType, List<String> skuIds, SkuDetailsResponseListener responseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuIds)
                .setType(skuType)
                .build();
        billingClient.querySkuDetailsAsync(params, responseListener);
    }

    /**
     * The purchase's outcome does not come from this call; it arrives in the
     * PurchasesUpdatedListener set in the constructor.
     */
    public void launchPurchase(SkuDetails skuDetails) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * The listener hears of the consume with the store's response code as result.
     */
    public void consumePurchase(final PayOrder payOrder, String purchaseToken) {
        // The result is forwarded whatever its code, so the listener must compare it against
        // BillingResponseCode.OK itself.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                listener.onPurchaseConsumed(payOrder, token, billingResult.getResponseCode());
            }
        });
    }
}
