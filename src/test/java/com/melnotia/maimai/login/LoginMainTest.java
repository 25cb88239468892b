/*
 * Opens the login landing through LoginFlowNavigator.openLoginPage with UserState.banTime set,
 * then reads the dialog that Robolectric reports as the latest. banTime is in seconds since the
 * epoch, while DateUtils.format takes milliseconds, so the expected date is built from banTime *
 * 1000. The second test recreates the landing and checks it lives on without the process being
 * killed.
 */
package com.melnotia.maimai.login;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melnotia.maimai.R;
import com.melnotia.maimai.UserState;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The login landing: a ban still running is shown once, with its end date (or as permanent
 * when more than ten years are left), and its button asks for the feedback screen. A
 * configuration change redraws the screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginMainTest {

    /**
     * The ban is set before the screen opens, and the latest dialog's decor view is returned so
     * its texts can be searched.
     */
    private View banDialog(Application app, long banTime) throws Exception {
        UserState.banTime = banTime;
        LoginFlowNavigator.openLoginPage(app);
        LoginScreens.start(LoginScreens.nextStarted(app));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void aRunningBanShowsItsDialogOnceAndItsButtonOpensFeedback() throws Exception {
        LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        // Three days ahead: 3 * 24 * 3600 = 259200 seconds after now.
        long banTime = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;

        View dialog = banDialog(app, banTime);
        // The dialog must show the ban's end date, formatted from milliseconds.
        LoginScreens.text(dialog, app.getString(R.string.account_been_banned_try,
                DateUtils.format(banTime * 1000, DateUtils.DATE_FORMAT)));
        // Showing the dialog resets banTime to 0, which is what keeps it from showing a second
        // time.
        assertEquals(0, UserState.banTime);
        LoginScreens.text(dialog, app.getString(R.string.apply_for_unblocking)).performClick();
        Intent feedback = LoginScreens.nextStarted(app);
        // The feedback screen is asked for by action string, not by class.
        assertEquals("com.melnotia.maimai.FeedbackActivity", feedback.getAction());

        // 20 * 366 days is well over ten years, so the permanent-ban text must appear instead of a
        // date.
        View permanent = banDialog(app, System.currentTimeMillis() / 1000 + 20L * 366 * 24 * 3600);
        LoginScreens.text(permanent, app.getString(R.string.account_been_permanently_banned));
    }

    @Test
    public void aConfigurationChangeRecreatesTheLoginScreen() throws Exception {
        LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        LoginFlowNavigator.openLoginPage(app);
        ActivityController<LoginMainActivity> login = Robolectric.buildActivity(LoginMainActivity.class,
                LoginScreens.nextStarted(app)).setup();

        // Recreating the screen must leave the new activity alive and must not kill the process.
        login.recreate();
        assertFalse(login.get().isDestroyed());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
