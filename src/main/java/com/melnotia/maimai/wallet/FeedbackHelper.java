package com.melnotia.maimai.wallet;

import android.content.Context;

/**
 * Opens the feedback page for recharge problems through the navigator the app set; before the app
 * set one, nothing opens.
 */
public class FeedbackHelper {

    private static WalletNavigator navigator;

    public static void setNavigator(WalletNavigator walletNavigator) {
        navigator = walletNavigator;
    }

    public static void openFeedback(Context context) {
        if (navigator != null) {
            navigator.openFaq(context);
        }
    }
}
