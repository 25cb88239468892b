/*
 * Each test logs in a fresh account through SessionScreens and then ends the session, either from
 * the settings UI or from the backend's side (a second password login of the same phone, or an IM
 * ban). Each checks that the login screen is started and that the earlier screen finishes. Three
 * also check that UserInfoHelper reports no login. In two tests the session ends before the app is
 * launched, so the app meets the refusal while starting from the splash.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.module.setting.SettingsActivity;
import com.melnotia.maimai.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The end of a session: the user's logout from the settings, and the ends the server
 * decides (token expired, ban, login elsewhere) all clear the session and lead back to login.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LogoutTest {

    @Test
    public void logoutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        BackendServer server = AppBoot.backend();
        Activity home = SessionScreens.home(server, SessionScreens.newPhone());
        Application app = RuntimeEnvironment.getApplication();
        long uid = UserInfoHelper.getUid2();
        // Waiting until the IM connection is up first means the closing check at the end proves
        // the logout closed it, not that it never opened.
        SessionScreens.waitFor("the IM connection", () -> server.im().isConnected(uid));

        ViewGroup tabs = home.findViewById(R.id.bnv_main_bottom);
        // Child 4 is the fifth tab of the bottom bar; the settings entry mine_setting is clicked
        // after it.
        SessionScreens.click(tabs.getChildAt(4));
        SessionScreens.click(home.findViewById(R.id.mine_setting));
        Activity settings = SessionScreens.start(SessionScreens.nextStarted(app, SettingsActivity.class));
        SessionScreens.click(settings.findViewById(R.id.logout_btn));
        // The confirmation dialog's button shows the same text as R.string.logout.
        SessionScreens.click(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.logout)));

        SessionScreens.nextStarted(app, LoginMainActivity.class);
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn());
        // The stored token is cleared to the empty string, not to null.
        assertEquals("", UserInfoHelper.getToken2());
        SessionScreens.waitFor("the IM connection to close", () -> !server.im().isConnected(uid));
    }

    @Test
    public void aLoginElsewhereKicksTheSessionOutToLogin() throws Exception {
        BackendServer server = AppBoot.backend();
        String phone = SessionScreens.newPhone();
        Activity home = SessionScreens.home(server, phone);
        Application app = RuntimeEnvironment.getApplication();
        long uid = UserInfoHelper.getUid2();
        SessionScreens.waitFor("the IM connection", () -> server.im().isConnected(uid));

        // This new login of the same phone replaces the app's session on the backend with no
        // action in the app; the app must notice over its IM connection.
        SessionScreens.logInElsewhere(server, phone);

        SessionScreens.start(SessionScreens.nextStarted(app, LoginMainActivity.class));
        assertTrue(home.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn());
        // The kick-out flag is expected back at false once the app has moved to login.
        assertFalse(AppState.kickedOut);
        // The dialog shown over the login screen must close on back.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEndedSessionIsRefusedWithTokenExpiredAndLogsOut() throws Exception {
        BackendServer server = AppBoot.backend();
        String phone = SessionScreens.newPhone();
        // logIn only stores the session; the second login runs before launch, so the stored token
        // is already stale when the app starts.
        SessionScreens.logIn(server, phone);
        SessionScreens.logInElsewhere(server, phone);

        Activity home = SessionScreens.launch();
        Application app = RuntimeEnvironment.getApplication();

        SessionScreens.nextStarted(app, LoginMainActivity.class);
        // The refused session is reported by this toast.
        assertEquals(app.getString(R.string.login_token_is_invalid_please_again), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn());
    }

    @Test
    public void aBanPushedToTheUserLogsOutAndLoginShowsTheBan() throws Exception {
        BackendServer server = AppBoot.backend();
        Activity home = SessionScreens.home(server, SessionScreens.newPhone());
        Application app = RuntimeEnvironment.getApplication();
        long uid = UserInfoHelper.getUid2();
        String token = UserInfoHelper.getToken2();
        SessionScreens.waitFor("the IM connection", () -> server.im().isConnected(uid));

        // 3 * 24 * 3600 = 259200 seconds, a three-day ban pushed over the open IM connection.
        server.im().ban(uid, 3 * 24 * 3600);

        SessionScreens.start(SessionScreens.nextStarted(app, LoginMainActivity.class));
        assertTrue(home.isFinishing());
        assertFalse(UserInfoHelper.isLoggedIn());
        // Exactly one acknowledgement is recorded for this user, with the value 3000.
        assertEquals(Collections.singletonList(3000L), server.im().ackedUris(uid));
        // bannedUntil is in seconds; times 1000 gives the milliseconds DateUtils.format takes, so
        // the dialog must show the ban's end date in DATE_FORMAT.
        String end = DateUtils.format(server.state().accountByToken(token).bannedUntil * 1000, DateUtils.DATE_FORMAT);
        assertNotNull(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.account_been_banned_try, end)));
    }

    @Test
    public void aBannedAccountIsRefusedAtConnectAndLoginShowsTheBan() throws Exception {
        BackendServer server = AppBoot.backend();
        String phone = SessionScreens.newPhone();
        SessionScreens.logIn(server, phone);
        // 20 * 366 * 24 * 3600 = 632448000 seconds, about twenty years, which fits in an int. For
        // this length the dialog must show the permanent-ban text instead of an end date.
        server.im().ban(UserInfoHelper.getUid2(), 20 * 366 * 24 * 3600);

        // The ban is set before launch, so the app meets it while starting up rather than as a
        // push.
        Activity home = SessionScreens.launch();
        Application app = RuntimeEnvironment.getApplication();

        SessionScreens.start(SessionScreens.nextStarted(app, LoginMainActivity.class));
        assertTrue(home.isFinishing());
        assertNotNull(AppBoot.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.account_been_permanently_banned)));
    }
}
