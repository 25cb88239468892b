/*
 * Checks the phone step of login, where the server's answer decides the next screen. A number
 * registered with a password sends the user to LoginPasswordActivity. An unknown number goes to
 * LoginCodeActivity with login type 2, and both intents carry the phone and calling code. The
 * calling code the tests use is read from the screen itself, so the account is registered under
 * the code the screen will send. The second test opens the country picker, clicks a country and
 * hands the picker's result back to the phone screen with receiveResult.
 */
package com.melnotia.maimai.login;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotia.maimai.R;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.sahooz.library.PickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone step: the server's checkPhone answer picks the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginPhoneTest {

    @Test
    public void checkPhoneSendsAKnownNumberToThePasswordScreenAndANewOneToTheCodeFlow() throws Exception {
        BackendServer server = LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        LoginFlowNavigator.openPhoneLogin(app);
        LoginPhoneActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));
        // Takes the hint picker's intent off the queue, so the next nextStarted returns the intent
        // started by the tested click.
        LoginScreens.nextStarted(app); // the phone-number hint picker asked for on create
        // The shown code starts with "+", so "+966" gives 966 after substring(1).
        int callingCode = Integer.parseInt(((TextView) screen.findViewById(R.id.tv_login_phone_callingcode))
                .getText().toString().substring(1));
        String known = LoginScreens.newPhone();
        LoginScreens.registerAccount(server, callingCode, known, "secret-pass1");

        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(known);
        LoginScreens.click(screen, R.id.btn_login_phone_next);
        // The one-element array lets the lambda keep the intent it polled, since a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // Each poll removes an intent from the queue, so the loop stops at the first one started
        // after the click.
        LoginScreens.waitFor("the password screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        assertEquals(LoginPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(known, next[0].getStringExtra("KEY_PHONE"));
        assertEquals(callingCode, next[0].getIntExtra("KEY_CALLINGCODE", 0));

        // The same screen is reused with a number never registered, which takes the other branch.
        String fresh = LoginScreens.newPhone();
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(fresh);
        LoginScreens.click(screen, R.id.btn_login_phone_next);
        LoginScreens.waitFor("the code screen", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        assertEquals(LoginCodeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, ((LoginType) next[0].getSerializableExtra("KEY_TYPE")).type);
        assertEquals(fresh, next[0].getStringExtra("KEY_PHONE"));
        assertEquals(callingCode, next[0].getIntExtra("KEY_CALLINGCODE", 0));
    }

    /**
     * The calling code opens the country picker; the country picked there is the one shown.
     */
    @Test
    public void theCountryPickedInThePickerIsShown() throws Exception {
        LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        LoginFlowNavigator.openPhoneLogin(app);
        LoginPhoneActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));
        LoginScreens.nextStarted(app); // the phone-number hint picker asked for on create
        LoginScreens.click(screen, R.id.tv_login_phone_callingcode);
        Intent pick = LoginScreens.nextStarted(app);
        PickActivity picker = LoginScreens.start(pick);
        // The country list is taken as the first child of the picker's content view.
        ListView countries = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int egypt = 0;
        // Walks positions from 0 to the first item whose text starts with "Egypt ", then clicks
        // that position, passing it as both position and id.
        while (!countries.getItemAtPosition(egypt).toString().startsWith("Egypt ")) {
            egypt++;
        }
        countries.performItemClick(null, egypt, egypt);
        assertTrue(picker.isFinishing());
        // The picker has finished with a result, and receiveResult gives its code and intent to
        // the phone screen as if the picker had returned.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+20", ((TextView) screen.findViewById(R.id.tv_login_phone_callingcode)).getText().toString());
    }
}
