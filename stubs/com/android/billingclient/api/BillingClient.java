// Stand-in for Google Play Billing (com.android.billingclient:billing), which Maven Central does not
// serve. There is no Play store on this host: the client connects, but the store offers no product
// and nothing can be paid, so no purchase is ever made here. Only a test's own call to
// setTestPurchase puts one purchase in the store; it is then offered, bought and consumed like a
// store purchase (once).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Purchases put in the store by a test, by sku. */
    private static final Map<String, Purchase> TEST_PURCHASES = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook: puts this purchase in the store until it is consumed; null empties the store. The
     * app never calls it.
     */
    public static void setTestPurchase(Purchase purchase) {
        synchronized (TEST_PURCHASES) {
            if (purchase == null) {
                TEST_PURCHASES.clear();
            } else {
                TEST_PURCHASES.put(purchase.getSku(), purchase);
            }
        }
    }

    private static Purchase testPurchase(String sku) {
        synchronized (TEST_PURCHASES) {
            return TEST_PURCHASES.get(sku);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Answers with the details of the requested products the store offers: none, unless a test
     * put a purchase of one of them in the store.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            postSkuDetails(listener, new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"),
                    null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (testPurchase(sku) == null) {
                continue;
            }
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", sku)
                        .put("type", params.getSkuType()).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        postSkuDetails(listener, new BillingResult(BillingResponseCode.OK, ""), details);
    }

    private void postSkuDetails(final SkuDetailsResponseListener listener, final BillingResult result,
                                final List<SkuDetails> details) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /**
     * The product cannot be paid for on this host (ITEM_UNAVAILABLE), unless a test put a purchase
     * of it in the store: then that purchase is delivered to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        SkuDetails skuDetails = params.getSkuDetails();
        final Purchase purchase = skuDetails == null ? null : testPurchase(skuDetails.getSku());
        final BillingResult result = purchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no payment on this host");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result,
                            purchase != null ? Collections.singletonList(purchase) : null);
                }
            }
        });
        return result;
    }

    /**
     * Consumes the purchase with this token, which takes it out of the store; ITEM_NOT_OWNED for
     * any other token.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else {
            synchronized (TEST_PURCHASES) {
                for (Map.Entry<String, Purchase> entry : TEST_PURCHASES.entrySet()) {
                    if (entry.getValue().getPurchaseToken().equals(params.getPurchaseToken())) {
                        TEST_PURCHASES.remove(entry.getKey());
                        code = BillingResponseCode.OK;
                        break;
                    }
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
