/*
 * Boots the app against AppBoot's backend, signs in uid 966 and follows the home rank icon into
 * HomeRankActivity. That screen's list must show three server-configured pages before the second
 * is opened in a web view. UserInfoHelper keeps the uid and token statically, so tearDown clears
 * both after each test.
 */
package com.melnotia.maimai.module.chatroom.rank.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home rank: the home header's rank icon opens the rank screen, which shows the
 * ranking pages the server configures; a page opens its H5 url.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeRankTest {

    @After
    public void tearDown() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    @Test
    public void theRankIconListsTheRankingPagesAndOpensOne() throws Exception {
        AppBoot.storeUrlConfig(AppBoot.backend());
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, "507700001");
        AppBoot.launch(app);
        AppBoot.idle(500);
        Activity home = AppBoot.next(app);
        AppBoot.idle(300);

        assertTrue(home.findViewById(R.id.iv_home_header_rank).performClick());
        Activity rank = AppBoot.next(app);
        assertEquals(HomeRankActivity.class, rank.getClass());
        RecyclerView list = rank.findViewById(R.id.rcv_homerank);
        // Polls for up to 10 s; on timeout the loop falls through and the text assertion below
        // reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() < 3 && System.currentTimeMillis() < end) {
            AppBoot.idle(50);
        }
        assertTrue(AppBoot.visibleTexts(rank).containsAll(java.util.Arrays.asList("Wealth", "Charm", "Rooms")));

        // Row index 1 is the Charm page, as the intent's config shows.
        assertTrue(list.getChildAt(1).performClick());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page's url and title travel in a Parcelable under KEY_CONFIG; the url is the
        // backend's h5 base plus /rank/charm.
        PTWebViewConfig config = web.getParcelableExtra("KEY_CONFIG");
        assertEquals(AppBoot.backend().h5Url() + "/rank/charm", config.url);
        assertEquals("Charm", config.title);
    }
}
