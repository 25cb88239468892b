package com.melnotia.maimai.mine;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.wallet.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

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
        // The new fan shows as "+1" until the fans list is seen.
        assertEquals("+1", ((TextView) home.findViewById(R.id.new_fans_tv)).getText().toString());
        MeScreens.open(home, R.id.mine_fan_ry);
        AppBoot.idle(800);
        MeScreens.homeController.pause().resume();
        AppBoot.idle(800);
        assertEquals(0, AppState.friendInfo.get().iNewFanNum);
        assertEquals(RechargeActivity.class, MeScreens.open(home, R.id.mine_wallet).getClass());
        assertEquals(SettingsActivity.class, MeScreens.open(home, R.id.mine_setting).getClass());
        home.findViewById(R.id.mine_my_family).performClick();
        PTWebViewConfig family = MeScreens.nextIntent(app).getParcelableExtra("KEY_CONFIG");
        assertEquals(MeScreens.server.h5Url() + "/family/home", family.url);

        // The header opens my profile, aged by the birthday a new account has.
        Activity zone = MeScreens.open(home, R.id.mine_ly);
        AppBoot.idle(800);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2000),
                ((TextView) zone.findViewById(R.id.user_age)).getText().toString());
    }

    /**
     * The third start shows the rating prompt on the me tab; coming back from the store page
     * while it is up grants the server's reward.
     */
    @Test
    public void ratingFromThePromptEarnsTheReward() throws Exception {
        Application app = MeScreens.boot("501230003");
        AppState.scoreLauncherTime.set(3);
        FragmentActivity home = (FragmentActivity) MeScreens.home(app);
        ScoreDialog prompt = (ScoreDialog) MeScreens.find(home, "ScoreDialogFragment");
        assertNotNull(prompt);

        prompt.getView().findViewById(R.id.score_rate).performClick();
        MeScreens.homeController.pause().resume();
        AppBoot.idle(800);
        assertFalse(prompt.isAdded());
        assertEquals(100, MeScreens.server.state().account(MeScreens.uid("501230003")).balance);
        assertEquals(home.getString(R.string.score_message), ShadowToast.getTextOfLatestToast());
    }
}
