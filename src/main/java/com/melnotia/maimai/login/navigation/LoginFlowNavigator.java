package com.melnotia.maimai.login.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnotia.maimai.login.LoginCodeActivity;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.login.LoginPhoneActivity;
import com.melnotia.maimai.login.SetUserActivity;

/**
 * Opens the screens of the login flow. The extras of a Bundle go to the opened screen unchanged
 * (KEY_TYPE, KEY_PHONE, KEY_CALLINGCODE for the code screen, "from" for the new-user screen).
 */
public class LoginFlowNavigator {

    /**
     * The country picker of the country list library; it answers with the chosen Country under
     * "country".
     */
    private static final String COUNTRY_PICKER = "com.sahooz.library.PickActivity";

    public static void openLoginPage(Context context) {
        start(context, LoginMainActivity.class, null);
    }

    public static void openPhoneLogin(Context context) {
        start(context, LoginPhoneActivity.class, null);
    }

    /**
     * The SMS code screen.
     */
    public static void launch(Context context, Bundle bundle) {
        start(context, LoginCodeActivity.class, bundle);
    }

    /**
     * The profile screen of a new user.
     */
    public static void openNewUserFlow(Context context, Bundle bundle) {
        start(context, SetUserActivity.class, bundle);
    }

    public static void launchCountryPicker(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, COUNTRY_PICKER);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void start(Context context, Class<? extends Activity> screen, Bundle bundle) {
        Intent intent = new Intent(context, screen);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
