// Stand-in for Google Sign-In of play-services-auth / -base (com.google.android.gms), whose 17.x releases
// need AndroidX and so cannot serve this support-library app.
// No Google account can sign in on this host (no Google Play services): every sign-in result is a
// failure, which callers report as a failed login, unless a test's own call (setTestAccount) signs
// one account in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    private static volatile GoogleSignInAccount testAccount;

    /**
     * Test hook: the Google account (its id token) that a sign-in on this host gives; null none.
     * The app never calls it.
     */
    public static void setTestAccount(String idToken) {
        testAccount = idToken == null ? null : new GoogleSignInAccount(idToken);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        if (testAccount != null) {
            return Tasks.forResult(testAccount);
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Google Play services are not available")));
    }
}
