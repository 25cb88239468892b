/*
 * Drives the password login screen under Robolectric against the backend replacement. Each test
 * registers a fresh number with a known password, opens the screen through
 * LoginPasswordActivity.launch, may type a password, and presses the login button. The fields
 * server and phone are set by open and read afterwards, so open runs first in each test. A login
 * that succeeds shows in UserInfoHelper's stored uid and token matching the backend's account. A
 * failed one shows as the server's toast with the stored values unchanged.
 */
package com.melnotia.maimai.login;

import android.app.Application;

import com.melnotia.maimai.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Password login: the screen as the phone step opens it for a number with a password.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPasswordTest {

    private BackendServer server;
    private String phone;

    /**
     * A null password leaves the field empty. The screen is the one built from the intent that
     * launch queues, so launch must come before nextStarted.
     */
    private LoginPasswordActivity open(String password) throws Exception {
        server = LoginScreens.boot();
        phone = LoginScreens.newPhone();
        // This is the password the success test types and the wrong-password test differs from.
        LoginScreens.registerAccount(server, 966, phone, "good-pass-1");
        Application app = RuntimeEnvironment.getApplication();
        LoginPasswordActivity.launch(app, 966, phone);
        LoginPasswordActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));
        if (password != null) {
            LoginScreens.typePassword(screen, R.id.et_login_pwd_password, password);
        }
        return screen;
    }

    @Test
    public void theRightPasswordStoresTheSessionAndFinishesTheLogin() throws Exception {
        LoginPasswordActivity screen = open("good-pass-1");
        assertFalse(screen.isFinishing());
        LoginScreens.click(screen, R.id.btn_login_pwd_next);

        // LoginFlow's success posts LoginEvent(1), on which the login screens close.
        LoginScreens.waitFor("the login to finish", screen::isFinishing);
        long uid = server.state().accountByPhone(966, phone).uid;
        assertEquals(uid, UserInfoHelper.getUid2());
        // The stored token is looked up on the backend, so it must be one the server issued to
        // this same account.
        assertEquals(uid, server.state().accountByToken(UserInfoHelper.getToken2()).uid);
        assertEquals(phone, UserInfoHelper.getLastPhoneNum2());
        assertEquals(966, UserInfoHelper.getCountryCode2());
    }

    @Test
    public void theLoginButtonStaysOffUntilAPasswordIsTyped() throws Exception {
        LoginPasswordActivity screen = open(null);
        // With no password typed the button is not clickable, so LoginScreens.click would fail its
        // clickable assertion here.
        assertFalse(screen.findViewById(R.id.btn_login_pwd_next).isClickable());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        LoginPasswordActivity screen = open("wrong-pass-1");
        // Read before the click so the comparison shows that the failed login left the stored
        // session as it was, whatever an earlier test stored.
        long uidBefore = UserInfoHelper.getUid2();
        String tokenBefore = UserInfoHelper.getToken2();
        LoginScreens.click(screen, R.id.btn_login_pwd_next);

        LoginScreens.waitFor("the server's message", () ->
                "Incorrect phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uidBefore, UserInfoHelper.getUid2());
        assertEquals(tokenBefore, UserInfoHelper.getToken2());
        assertFalse(screen.isFinishing());
    }
}
