/*
 * Checks the home shell after a logged-in start: a "tab" intent switches the bottom tab, a second
 * back press starts the exit, and launch dialogs and room links act on start. Each test boots and
 * logs in through HomeScreens and starts the home page from the splash. Intents the page starts
 * for itself are handed back through the controller's newIntent, since Robolectric only records
 * started activities. tearDown closes the page and clears the session.
 */
package com.melnotia.maimai.module.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;
import com.melnotia.maimai.module.launch.ActivityLauncher;
import com.melnotia.maimai.utils.DeepLinkUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home shell: the bottom tabs, a tab chosen by the "tab" extra, back twice to leave.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeShellTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void tabExtraSwitchesThePageAndBackTwiceLeavesTheApp() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        ActivityController<HomePageActivity> controller = HomeScreens.startHome();
        HomePageActivity home = controller.get();
        Fragment homeTab = HomeScreens.tabPage(home, "HomeFragment2");
        assertTrue(homeTab.isVisible());
        // The IM connection must be up first so that its logout after exit can be seen.
        HomeScreens.waitFor("the IM login", () -> HomeScreens.server.im().isConnected(uid));

        ActivityLauncher.startHomeTab(home, 3);
        // The recorded intent goes back to the page already running, as onNewIntent.
        controller.newIntent(shadowOf(HomeScreens.app).getNextStartedActivity());
        AppBoot.idle(200);
        // Tab index 3 shows the conversation page.
        assertTrue(HomeScreens.tabPage(home, "TabConversationFragment").isVisible());
        // The earlier tab is the same fragment object, hidden and not removed.
        assertTrue(homeTab.isHidden());

        // A device is up for longer than the two seconds between the presses.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The first press only shows the hint.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        HomeScreens.waitFor("the hint", () -> "Press back again to exit".equals(ShadowToast.getTextOfLatestToast()));
        // A second press within the interval starts an intent carrying the exit extra.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(HomePageActivity.EXTRA_EXIT_STRING, exit.getStringExtra(HomePageActivity.EXTRA_EXIT));
        // Leaving also ends the IM connection for this account.
        HomeScreens.waitFor("the IM logout", () -> !HomeScreens.server.im().isConnected(uid));
    }

    @Test
    public void launchDialogChainEndsInTheDailySignIn() throws Exception {
        HomeScreens.bootLoggedIn();
        HomePageActivity home = HomeScreens.startHome().get();

        // No update to notice and no pop-up activity: the chain goes on to today's sign-in.
        HomeScreens.waitFor("the sign-in dialog",
                () -> home.getSupportFragmentManager().findFragmentByTag("SignTaskDialog") != null);
    }

    @Test
    public void aRoomLinkToTheHomePageAsksToEnterTheRoom() throws Exception {
        long hostUid = HomeScreens.bootLoggedIn();
        // A second account, so the link points at someone else's room.
        HomeScreens.logInNew();
        ActivityController<HomePageActivity> controller = HomeScreens.startHome();
        // Clears earlier intents so the next reads see only those caused by the link.
        shadowOf(HomeScreens.app).clearNextStartedActivities();

        ActivityLauncher.startHomePage(controller.get(), 0, DeepLinkUtil.ROOM_PREFIX + hostUid);
        controller.newIntent(shadowOf(HomeScreens.app).getNextStartedActivity());
        // Handling the room link, the home page starts the voice chat for the host's room.
        Intent enter = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), enter.getComponent().getClassName());
        assertEquals(hostUid, enter.getLongExtra("roomId", 0));
    }
}
