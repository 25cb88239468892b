package com.melnotia.maimai.module.tablive;

import android.support.v7.widget.RecyclerView;

import com.dallevex.keke.R;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import backend.BackendState;
import backend.LiveApi;

import static org.junit.Assert.assertTrue;

/**
 * Job 4, the parties: enrolling in a recommended party, which then shows under "My join".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PartyTest {

    @After
    public void tearDown() {
        LiveScreens.loggedOut();
    }

    @Test
    public void aVisitorEnrollsInARecommendedPartyAndFindsItUnderMyJoin() throws Exception {
        BackendServer server = LiveScreens.boot();
        BackendState.Account omar = LiveScreens.newAccount(server, "Omar");
        omar.profile.addProperty("officialHost", true);
        LiveScreens.publish(server, omar.uid, "Karaoke night", 24 * 3600);
        LiveApi.Activity party = server.live().activities().get(server.live().activities().size() - 1);
        BackendState.Account me = LiveScreens.newAccount(server, "Vic");
        HomePageActivity home = LiveScreens.home();

        LiveRecommendFragment recommended = LiveScreens.partyPage(home, "Recommend", LiveRecommendFragment.class);
        RecyclerView rows = recommended.getView().findViewById(R.id.live_recommend_recycler_view);
        LiveScreens.waitFor("Omar's party", () -> LiveScreens.texts(rows).contains("Karaoke night"));
        LiveScreens.assertShown("Enroll", rows);
        LiveScreens.click(rows.getChildAt(0).findViewById(R.id.live_go));
        LiveScreens.waitFor("the enrollment", () -> party.registered.contains(me.uid));
        LiveScreens.waitFor("the row to say so", () -> LiveScreens.texts(rows).contains("Enrolled"));

        PartyFragment parties = (PartyFragment) recommended.getParentFragment();
        LiveScreens.clickText(parties.getView().findViewById(R.id.live_header), "My join");
        LiveMyJoinFragment joined = LiveScreens.child(parties, LiveMyJoinFragment.class);
        LiveScreens.waitFor("My join", () -> joined.getView().isShown()
                && LiveScreens.texts(joined.getView()).contains("Karaoke night"));
        assertTrue(LiveScreens.texts(joined.getView()).contains("Enrolled"));
    }
}
