/*
 * Drives the SMS-code login flow against LoginScreens' backend replacement. Each test boots a
 * fresh server, picks an unused phone with calling code 966, and opens the flow through
 * LoginFlowNavigator.launch, with the phone, the calling code and sometimes a LoginType in the
 * extras. It then starts the activity from the recorded intent. Codes are read back from the
 * server rather than guessed: lastSmsCode for the SMS code and state().lastCaptcha for the picture
 * code. verifyCode is shared by the first two tests and leaves server, app and phone in fields for
 * their later checks.
 */
package com.melnotia.maimai.login;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.melnotia.maimai.R;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * A new number (type 2): the SMS code is sent and verified, then the password is
 * set under the 8-16 chars and match rules, which registers the account; a known number logs in
 * with the code.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginCodeTest {

    /**
     * Set either by verifyCode or at the start of a test; the assertions read them afterwards.
     */
    private BackendServer server;
    private Application app;
    private String phone;

    /**
     * The code screen as the phone step opens it for a new number; the code the server sent is
     * typed in and Next pressed. Returns the intent the screen starts.
     */
    private Intent verifyCode() throws Exception {
        // Each call boots a new server, so codes and accounts never carry over between tests.
        server = LoginScreens.boot();
        app = RuntimeEnvironment.getApplication();
        phone = LoginScreens.newPhone();
        LoginType register = new LoginType();
        // Type 2 selects the new-number path, which leads on to the set-password screen.
        register.type = 2;
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_TYPE", register);
        extras.putString("KEY_PHONE", phone);
        extras.putInt("KEY_CALLINGCODE", 966);
        // launch only records an intent; nextStarted fetches it and start builds the code screen
        // from it.
        LoginFlowNavigator.launch(app, extras);
        LoginCodeActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));

        // The SMS code is not typed until the server holds one for this number, then it is copied
        // in as sent.
        LoginScreens.waitFor("the SMS code", () -> server.lastSmsCode(966, phone) != null);
        ((EditText) screen.findViewById(R.id.scet_login_code_sms)).setText(server.lastSmsCode(966, phone));
        LoginScreens.click(screen, R.id.btn_login_code_next);
        Intent[] next = new Intent[1];
        // Assigning inside the condition keeps the exact intent the wait saw, instead of asking
        // for a second one after it.
        LoginScreens.waitFor("the next screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        return next[0];
    }

    @Test
    public void theSentCodeVerifiesAndOpensSetPassword() throws Exception {
        Intent next = verifyCode();

        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The set-password screen must get a non-empty session id along with the type, the phone
        // and the calling code.
        assertFalse(next.getStringExtra("KEY_SESSIONID").isEmpty());
        assertEquals(2, ((LoginType) next.getSerializableExtra("KEY_TYPE")).type);
        assertEquals(phone, next.getStringExtra("KEY_PHONE"));
        assertEquals(966, next.getIntExtra("KEY_CALLINGCODE", 0));
        assertNull(server.lastSmsCode(966, phone)); // used up
    }

    @Test
    public void setPasswordRefusesShortOrMismatchedPasswordsAndRegistersAGoodOne() throws Exception {
        SetPasswordActivity screen = LoginScreens.start(verifyCode());

        // "short-1" is 7 characters, one under the 8 minimum, and has both a digit and a symbol,
        // so only the length rule can refuse it.
        LoginScreens.typePassword(screen, R.id.et_setpassword_pwd1, "short-1");
        LoginScreens.typePassword(screen, R.id.et_setpassword_pwd2, "short-1");
        LoginScreens.click(screen, R.id.btn_setpassword_login);
        assertEquals(app.getString(R.string.characters_8_16_contain_symbol_digit), ShadowToast.getTextOfLatestToast());

        LoginScreens.typePassword(screen, R.id.et_setpassword_pwd1, "good-pass-1");
        // Both passwords meet the length rule but differ, so the refusal can only come from the
        // match rule, and no account may exist yet.
        LoginScreens.typePassword(screen, R.id.et_setpassword_pwd2, "good-pass-2");
        LoginScreens.click(screen, R.id.btn_setpassword_login);
        assertEquals(app.getString(R.string.two_pwd_donot_match), ShadowToast.getTextOfLatestToast());
        assertNull(server.state().accountByPhone(966, phone));

        // Only the second field is retyped; the first still holds "good-pass-1", so the two now
        // match.
        LoginScreens.typePassword(screen, R.id.et_setpassword_pwd2, "good-pass-1");
        LoginScreens.click(screen, R.id.btn_setpassword_login);
        Intent[] next = new Intent[1];
        LoginScreens.waitFor("the new-user screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        assertEquals(SetUserActivity.class.getName(), next[0].getComponent().getClassName());
        // The new-user screen is opened with the extra from set to 10.
        assertEquals(10, next[0].getIntExtra("from", 0));
        long uid = server.state().accountByPhone(966, phone).uid;
        // Both the stored uid and the stored token must point at the newly registered account.
        assertEquals(uid, UserInfoHelper.getUid2());
        assertEquals(uid, server.state().accountByToken(UserInfoHelper.getToken2()).uid);
    }

    /**
     * Asking again while the number's code is unused: the code in the server's picture is typed
     * first; a wrong one gets a new picture, the right one goes back to the SMS code.
     */
    @Test
    public void aRepeatedSendAsksForTheCodeInAPicture() throws Exception {
        server = LoginScreens.boot();
        app = RuntimeEnvironment.getApplication();
        phone = LoginScreens.newPhone();
        // No LoginType is put in the extras here, unlike the other tests.
        Bundle extras = new Bundle();
        extras.putString("KEY_PHONE", phone);
        extras.putInt("KEY_CALLINGCODE", 966);
        LoginFlowNavigator.launch(app, extras);
        LoginScreens.start(LoginScreens.nextStarted(app));
        LoginScreens.waitFor("the SMS code", () -> server.lastSmsCode(966, phone) != null);
        // A second launch for the same number while its first code is still unused must show the
        // picture instead of the SMS field.
        LoginFlowNavigator.launch(app, extras);
        LoginCodeActivity again = LoginScreens.start(LoginScreens.nextStarted(app));
        ImageView picture = again.findViewById(R.id.iv_login_code_imagecode);
        LoginScreens.waitFor("the picture", () -> picture.isShown() && picture.getDrawable() != null);
        assertFalse(again.findViewById(R.id.scet_login_code_sms).isShown());

        // The current picture code is kept so that its replacement can be detected.
        String first = server.state().lastCaptcha(966, phone);
        ((EditText) again.findViewById(R.id.et_login_code_imagecode)).setText("wrong");
        LoginScreens.click(again, R.id.btn_login_code_next);
        // A wrong answer must make the server issue a different picture code.
        LoginScreens.waitFor("a new picture", () -> !first.equals(server.state().lastCaptcha(966, phone)));
        ((EditText) again.findViewById(R.id.et_login_code_imagecode)).setText(server.state().lastCaptcha(966, phone));
        LoginScreens.click(again, R.id.btn_login_code_next);
        LoginScreens.waitFor("the SMS code step", () -> again.findViewById(R.id.scet_login_code_sms).isShown());
        // Once the right picture code is accepted, the server holds no picture code for the
        // number.
        assertNull(server.state().lastCaptcha(966, phone));
    }

    /**
     * A known number (type 4): the code the server sent logs the account in.
     */
    @Test
    public void theSentCodeLogsAKnownNumberIn() throws Exception {
        server = LoginScreens.boot();
        app = RuntimeEnvironment.getApplication();
        phone = LoginScreens.newPhone();
        // The number is registered first, so the code logs an existing account in instead of
        // creating one.
        LoginScreens.registerAccount(server, 966, phone, "good-pass-1");
        LoginType codeLogin = new LoginType();
        codeLogin.type = 4;
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_TYPE", codeLogin);
        extras.putString("KEY_PHONE", phone);
        extras.putInt("KEY_CALLINGCODE", 966);
        LoginFlowNavigator.launch(app, extras);
        LoginCodeActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));

        LoginScreens.waitFor("the SMS code", () -> server.lastSmsCode(966, phone) != null);
        ((EditText) screen.findViewById(R.id.scet_login_code_sms)).setText(server.lastSmsCode(966, phone));
        LoginScreens.click(screen, R.id.btn_login_code_next);
        long uid = server.state().accountByPhone(966, phone).uid;
        // The session is complete when UserInfoHelper's uid equals the account's uid, and the
        // stored token must resolve to that same account.
        LoginScreens.waitFor("the session", () -> UserInfoHelper.getUid2() == uid);
        assertEquals(uid, server.state().accountByToken(UserInfoHelper.getToken2()).uid);
    }
}
