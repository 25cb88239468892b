package com.melnotia.maimai.mine;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.wallet.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * The me tab: the header with the server's relation counts, and its entries.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineTabTest {

    @Test
    public void meTabShowsTheCountsAndOpensWalletAndSettings() throws Exception {
        Application app = MeScreens.boot("501230002");
        // Logged in as a second account, which the first one follows.
        AppBoot.logIn(966, "501230001");
        MeScreens.server.state().accountByPhone(966, "501230002").following.add(MeScreens.uid("501230001"));
        Activity home = MeScreens.home(app);

        assertEquals("1", ((TextView) home.findViewById(R.id.mine_fan_tv)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.mine_focus_tv)).getText().toString());
        assertEquals(RechargeActivity.class, MeScreens.open(home, R.id.mine_wallet).getClass());
        assertEquals(SettingsActivity.class, MeScreens.open(home, R.id.mine_setting).getClass());
    }
}
