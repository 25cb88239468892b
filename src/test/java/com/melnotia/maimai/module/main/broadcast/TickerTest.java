/*
 * Checks that a broadcast sent from the wall also runs across the home page's ticker. The test
 * credits the account, opens the wall from the ticker, sends and confirms a line, then polls the
 * ticker's view tree until one of its texts contains that line. shows does that search, and
 * tearDown ends the session.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * The ticker: a broadcast sent from the wall comes back to everyone by the websocket (2100)
 * and runs across the home page's ticker. The ticker moves (density - 1) px a frame, so the screen
 * is a phone's (xxhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "xxhdpi")
public class TickerTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    /**
     * Walks the view tree depth first and is true as soon as any TextView's text contains the
     * given text; visibility is not checked, so text scrolled off the ticker still counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPushedBroadcastRunsAcrossTheTicker() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        // Credit so the server accepts the broadcast.
        HomeScreens.server.state().credit(uid, 1000);
        HomePageActivity home = HomeScreens.startHome().get();
        View ticker = home.findViewById(R.id.danmu_home);
        // The ticker is also the way into the wall, so the same view is tapped and later searched.
        assertTrue(ticker.performClick());
        BroadMsgActivity wall = (BroadMsgActivity) AppBoot.next(HomeScreens.app);
        // Types only once the prices have loaded.
        HomeScreens.waitFor("the prices", () -> wall.broadcastData != null);
        ((EditText) wall.findViewById(R.id.edit_view)).setText("Ticker hello");
        assertTrue(wall.findViewById(R.id.send_broadcast).performClick());
        AppBoot.idle(100);
        assertTrue(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick());

        // The line reaches the ticker only through the server's push, not from the wall directly.
        HomeScreens.waitFor("the ticker line", () -> shows(ticker, "Ticker hello"));
    }
}
