package com.melnotia.maimai.wallet;

import android.content.Context;

/**
 * The pages the wallet opens outside itself; the app sets the implementation through
 * FeedbackHelper.setNavigator.
 */
public interface WalletNavigator {

    void openFaq(Context context);

    void openWeb(Context context, String url, String title);
}
