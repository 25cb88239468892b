package com.melnotia.maimai.module.main.broadcast;

import android.view.View;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 4, the world broadcast: from the home ticker to the wall, a small broadcast paid in gold.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BroadcastTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void aSmallBroadcastPaidInGoldShowsOnTheWall() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().credit(uid, 1000);
        HomePageActivity home = HomeScreens.startHome().get();
        assertTrue(home.findViewById(R.id.danmu_home).performClick());
        BroadMsgActivity wall = (BroadMsgActivity) AppBoot.next(HomeScreens.app);
        HomeScreens.waitFor("the prices", () -> wall.broadcastData != null);

        ((EditText) wall.findViewById(R.id.edit_view)).setText("Hello everyone");
        assertTrue(wall.findViewById(R.id.send_broadcast).performClick());
        AppBoot.idle(100);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(HomeScreens.shownText(dialog, "Ok").performClick());

        View screen = wall.getWindow().getDecorView();
        HomeScreens.waitFor("the broadcast on the wall", () -> HomeScreens.shownText(screen, "Hello everyone") != null);
        assertEquals(900, HomeScreens.server.state().account(uid).balance);
    }
}
