/*
 * Sends twelve system messages to the signed-in user, reaches SystemMsgActivity through the bottom
 * bar's message tab, and checks paging from the adapter's data rather than from drawn rows. The
 * first load holds 10 items, notices 3 to 12 in oldest-first order; a pull adds notices 1 and 2 on
 * top, giving 1 to 12 in order.
 */
package com.melnotia.maimai.module.conversation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.net.model.systemmsg.SystemMsgItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * System messages: the message tab's system entry opens SystemMsgActivity with the newest
 * page; pulling down brings the older page above it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemMsgTest {

    @Test
    public void theNewestPageShowsAndAPullBringsTheOlderOne() throws Exception {
        Activity home = SocialScreens.home();
        for (int i = 1; i <= 12; i++) {
            SocialScreens.server.state().sendSystemMessage(SocialScreens.me().uid, "notice " + i);
        }
        Fragment container = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MainContainerFragment");
        ViewGroup bar = container.getView().findViewById(R.id.bnv_main_bottom);
        // Child 3 of the bottom bar is the tab that holds the system entry, as the wait below
        // confirms.
        SocialScreens.click(bar.getChildAt(3));
        SocialScreens.waitFor("the message tab", () -> home.findViewById(R.id.ll_conversation_system) != null
                && home.findViewById(R.id.ll_conversation_system).isShown());
        SocialScreens.click(home, R.id.ll_conversation_system);
        Activity messages = SocialScreens.next(home);
        assertEquals(SystemMsgActivity.class, messages.getClass());

        // The list id comes from com.mosa.mask.R, not from the app's R.
        RecyclerView list = messages.findViewById(com.mosa.mask.R.id.recycler_view);
        SocialScreens.waitFor("the newest page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("notice 3", contents(list).get(0));
        ((SmartRefreshLayout) messages.findViewById(R.id.refreshLayout)).autoRefresh();
        // Waits for any growth; the exact list below then checks both the count and that the older
        // items come before the newer ones.
        SocialScreens.waitFor("the older page", () -> list.getAdapter().getItemCount() > 10);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            expected.add("notice " + i);
        }
        assertEquals(expected, contents(list));
    }

    private static List<String> contents(RecyclerView list) {
        List<String> contents = new ArrayList<>();
        // getData is the adapter's item list, so this reads every loaded message, including rows
        // that are not on screen.
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            contents.add(((SystemMsgItem) item).getContent());
        }
        return contents;
    }
}
