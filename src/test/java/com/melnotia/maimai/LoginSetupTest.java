/*
 * Drives two logins in one process and checks, after each, that the app loaded that account's
 * profile and that the cookie for the h5 host carries that session's token. The first session
 * comes from SessionScreens.home. The second comes from logging out, registering another phone and
 * typing the password on the password screen. awaitSetupOf is the check both logins share.
 */
package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.view.ViewGroup;

import com.melnotia.maimai.gift.GiftUtil;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.LoginPasswordActivity;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setup after a login (AppInitializer.onLoginSuccessEvent): the gift and app config,
 * the user's profile, the enter-room config and the h5 cookies of the session, once per login:
 * a second login in the same process sets up its own session again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginSetupTest {

    @Test
    public void eachLoginSetsUpItsSession() throws Exception {
        BackendServer server = AppBoot.backend();
        Activity home = SessionScreens.home(server, SessionScreens.newPhone());
        Application app = RuntimeEnvironment.getApplication();
        // The uid and token are read only after home returns, so this checks the session that
        // SessionScreens.logIn stored.
        awaitSetupOf(UserInfoHelper.getUid2(), UserInfoHelper.getToken2());
        // No gift config comes with the app: one there is the server's.
        SessionScreens.waitFor("the gift config", () -> GiftUtil.config != null);
        assertTrue(AppState.currentAppConfig != null && AppState.appConfig.get() != null);

        // Logging out must start the login screen and finish the first home page before the second
        // account logs in; the asserts below check both.
        UserManager.getInstance().logout2(false);
        SessionScreens.nextStarted(app, LoginMainActivity.class);
        assertTrue(home.isFinishing());
        String other = SessionScreens.newPhone();
        SessionScreens.register(server, other);
        // launch only asks for the screen; nextStarted waits for that intent and start builds the
        // activity through its lifecycle.
        LoginPasswordActivity.launch(app, 966, other);
        Activity password = SessionScreens.start(SessionScreens.nextStarted(app, LoginPasswordActivity.class));
        ((EditText) ((ViewGroup) password.findViewById(R.id.et_login_pwd_password)).getChildAt(0)).setText(SessionScreens.PASSWORD);
        SessionScreens.click(password.findViewById(R.id.btn_login_pwd_next));

        // The login must lead straight to the home page: nextStarted fails if the next intent is
        // for any other class.
        Activity secondHome = SessionScreens.start(SessionScreens.nextStarted(app, HomePageActivity.class));
        long uid = server.state().accountByPhone(966, other).uid;
        assertEquals(uid, UserInfoHelper.getUid2());
        awaitSetupOf(uid, UserInfoHelper.getToken2());
        assertFalse(secondHome.isFinishing());
        // Nothing further is queued after the second home page.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }

    /**
     * Waiting until the profile's uid matches keeps the first login's leftover profile from
     * passing for the second. The cookie is looked up by the h5 URL's host and must contain
     * "mm-token=" followed by this token.
     */
    private static void awaitSetupOf(long uid, String token) throws Exception {
        SessionScreens.waitFor("the profile of " + uid, () -> AppState.userInfo.get() != null && AppState.userInfo.get().lUid == uid);
        String h5Host = android.net.Uri.parse(ServerConfig.UrlConstants.h5Url).getHost();
        String cookies = CookieManager.getInstance().getCookie(h5Host);
        assertTrue(cookies, cookies != null && cookies.contains("mm-token=" + token));
    }
}
