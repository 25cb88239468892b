/*
 * Opens the live tab as either a plain user or one made a host in the backend, and checks the
 * nested pagers. TabLiveFragment's pager and LiveTabFragment's pager must each hold three pages,
 * with HostListFragment at index 0 of the inner one. The shared open helper does all setup and
 * pager checks. The two tests then differ only in whether live_header is shown or set to GONE.
 */
package com.melnotia.maimai.module.tablive;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live tab: TabLiveFragment's pages, the first one LiveTabFragment with the host
 * pages; the host hub header only for a one-to-one host.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveTabTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    private LiveTabFragment open(boolean host) throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account me = LiveScreens.newAccount(server, "Mira");
        if (host) {
            // The host record is made before home(), so the app loads with the account already a
            // host.
            server.live().makeHost(me.uid);
        }
        HomePageActivity home = LiveScreens.home();
        TabLiveFragment tab = LiveScreens.liveTab(home);
        ViewPager pages = tab.getView().findViewById(R.id.live_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(0);
        LiveTabFragment live = LiveScreens.child(tab, LiveTabFragment.class);
        LiveScreens.waitFor("the host pages", () -> live.getView() != null);
        ViewPager hostPages = live.getView().findViewById(R.id.live_viewpager);
        assertEquals(3, hostPages.getAdapter().getCount());
        // instantiateItem gives back the page object at index 0, and its class's simple name is
        // compared.
        assertEquals("HostListFragment", hostPages.getAdapter().instantiateItem(hostPages, 0).getClass().getSimpleName());
        return live;
    }

    @Test
    public void aHostSeesTheHostPagesUnderTheHubHeader() throws Exception {
        LiveTabFragment live = open(true);
        View header = live.getView().findViewById(R.id.live_header);
        // Polled rather than asserted once, so the header may appear after work that follows the
        // first layout.
        LiveScreens.waitFor("the hub header", header::isShown);
    }

    @Test
    public void aVisitorSeesTheHostListWithoutTheHeader() throws Exception {
        LiveTabFragment live = open(false);
        assertTrue(live.getView().isShown());
        // For a visitor the header must be GONE, not merely invisible.
        assertEquals(View.GONE, live.getView().findViewById(R.id.live_header).getVisibility());
    }
}
