/*
 * Checks that with a pop-up activity on the server, the home page's launch dialogs show the pop-up
 * first, its tap opens its web page, and the chain then still reaches the daily sign-in. The
 * account is logged in and the pop-up added before the home page starts, so the first fetch of the
 * chain finds it.
 */
package com.melnotia.maimai.module.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch-dialog chain with a pop-up activity running: it shows first, its tap opens its
 * page, and the chain goes on to the daily sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LaunchPopupTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void aPopupActivityShowsBeforeTheSignInAndOpensItsPage() throws Exception {
        HomeScreens.bootLoggedIn();
        // The pop-up's page lives under the backend's H5 address.
        String page = HomeScreens.server.h5Url() + "/festival.html";
        HomeScreens.server.state().addPopup("", page);
        HomePageActivity home = HomeScreens.startHome().get();

        HomeScreens.waitFor("the pop-up", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The tap goes to the first child of the dialog's content view.
        assertTrue(((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0).performClick());

        Intent web = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Closing the pop-up through its page does not end the chain.
        HomeScreens.waitFor("the sign-in dialog",
                () -> home.getSupportFragmentManager().findFragmentByTag("SignTaskDialog") != null);
    }
}
