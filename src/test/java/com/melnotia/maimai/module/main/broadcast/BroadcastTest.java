/*
 * Checks the world broadcast wall, opened from the home page's ticker: a paid send shows on the
 * wall and takes gold, missing coins get a recharge offer, and a mute either locks the input or is
 * refused by the server. openWall starts the home page, taps the ticker and waits for the
 * broadcast prices before a test types. Each send is a click on send followed by "Ok" in the
 * confirm dialog. The account's balance and profile are set on the server's state, and tearDown
 * ends the session.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.view.View;
import android.widget.EditText;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;
import com.melnotia.maimai.wallet.RechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The world broadcast: from the home ticker to the wall, a small broadcast paid in gold.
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
        // 1000 gold in the account before the wall opens.
        HomeScreens.server.state().credit(uid, 1000);
        BroadMsgActivity wall = openWall();

        ((EditText) wall.findViewById(R.id.edit_view)).setText("Hello everyone");
        assertTrue(wall.findViewById(R.id.send_broadcast).performClick());
        AppBoot.idle(100);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The send only goes out once the confirm dialog's "Ok" is tapped.
        assertTrue(AppBoot.shownText(dialog, "Ok").performClick());

        // The wall's list comes from a different library's resources, hence the other R class.
        View list = wall.findViewById(com.mosa.mask.R.id.recycler_view);
        HomeScreens.waitFor("the broadcast on the wall", () -> AppBoot.shownText(list, "Hello everyone") != null);
        // 1000 less 900 means a small broadcast costs 100 gold.
        assertEquals(900, HomeScreens.server.state().account(uid).balance);
    }

    @Test
    public void withoutCoinsTheServersRefusalOffersARecharge() throws Exception {
        // No credit, so the server refuses the send.
        HomeScreens.bootLoggedIn();
        BroadMsgActivity wall = openWall();
        ((EditText) wall.findViewById(R.id.edit_view)).setText("Hello everyone");
        assertTrue(wall.findViewById(R.id.send_broadcast).performClick());
        AppBoot.idle(100);
        assertTrue(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick());

        // Code 11000: the server's message with a way to recharge.
        HomeScreens.waitFor("the recharge offer", () -> AppBoot.shownText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "Not enough coins, recharge to send the broadcast") != null);
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The recharge button's text comes from the app's own string.
        assertTrue(AppBoot.shownText(offer, wall.getString(R.string.recharge)).performClick());
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(HomeScreens.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMutedUserCannotTypeABroadcast() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        // The mute ends an hour from now, in seconds since the epoch, stored on the server's
        // profile before the wall opens.
        HomeScreens.server.state().account(uid).profile.addProperty("silentTime", System.currentTimeMillis() / 1000 + 3600);
        BroadMsgActivity wall = openWall();
        EditText input = wall.findViewById(R.id.edit_view);

        // Knowing the mute on opening, the wall stops the input from taking focus.
        HomeScreens.waitFor("the input locked", () -> !input.isFocusable());
        // A tap still goes through and shows the mute hint as a toast.
        assertTrue(input.performClick());
        HomeScreens.waitFor("the mute hint", () -> wall.getString(R.string.you_are_silented_to_use_this)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUserMutedOnTheWallIsRefusedByTheServer() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        HomeScreens.server.state().credit(uid, 1000);
        BroadMsgActivity wall = openWall();
        // Muted only after the wall has opened, so the input stays open and only the server can
        // refuse.
        HomeScreens.server.state().account(uid).profile.addProperty("silentTime", System.currentTimeMillis() / 1000 + 3600);

        ((EditText) wall.findViewById(R.id.edit_view)).setText("Hello everyone");
        assertTrue(wall.findViewById(R.id.send_broadcast).performClick());
        AppBoot.idle(100);
        assertTrue(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick());
        HomeScreens.waitFor("the refusal", () -> "You are muted".equals(ShadowToast.getTextOfLatestToast()));
        // The refused send leaves the 1000 gold untouched.
        assertEquals(1000, HomeScreens.server.state().account(uid).balance);
    }

    /**
     * Returns only once the prices have loaded, since a send needs them.
     */
    private static BroadMsgActivity openWall() throws Exception {
        HomePageActivity home = HomeScreens.startHome().get();
        assertTrue(home.findViewById(R.id.danmu_home).performClick());
        BroadMsgActivity wall = (BroadMsgActivity) AppBoot.next(HomeScreens.app);
        HomeScreens.waitFor("the prices", () -> wall.broadcastData != null);
        return wall;
    }
}
