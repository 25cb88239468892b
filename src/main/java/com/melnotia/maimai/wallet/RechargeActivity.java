package com.melnotia.maimai.wallet;

import android.os.Bundle;

import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.wallet.dialog.MyWalletFragment;

/**
 * The wallet screen: it hosts MyWalletFragment (balance, recharge products, Play purchase).
 */
public class RechargeActivity extends BaseActivity {

    private static final String TAG_WALLET = "MyWalletFragment";

    /**
     * The fragment brings its own layout; the screen has none.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager has put the fragment back already.
        if (savedInstanceState == null) {
            addFragment(MyWalletFragment.tryLazyLoad(), TAG_WALLET);
        }
    }
}
