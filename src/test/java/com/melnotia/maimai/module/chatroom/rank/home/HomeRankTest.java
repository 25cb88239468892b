package com.melnotia.maimai.module.chatroom.rank.home;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.chatroom.RoomScreens;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9, job 13 (home rank): the home header's rank icon opens the rank screen, which shows the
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
        FragmentActivity home = RoomScreens.home();
        assertTrue(home.findViewById(R.id.iv_home_header_rank).performClick());
        HomeRankActivity rank = RoomScreens.next(HomeRankActivity.class);

        RecyclerView list = rank.findViewById(R.id.rcv_homerank);
        RoomScreens.waitFor("the ranking pages", () -> list.getChildCount() == 3);
        assertEquals("[Wealth, Charm, Rooms]", AppBoot.visibleTexts(rank).subList(
                AppBoot.visibleTexts(rank).size() - 3, AppBoot.visibleTexts(rank).size()).toString());

        assertTrue(list.getChildAt(1).performClick());
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        PTWebViewConfig config = web.getParcelableExtra("KEY_CONFIG");
        assertEquals(AppBoot.backend().h5Url() + "/rank/charm", config.url);
        assertEquals("Charm", config.title);
    }
}
