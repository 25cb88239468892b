// Stand-in for Google Sign-In of play-services-auth / -base (com.google.android.gms), whose 17.x releases
// need AndroidX and so cannot serve this support-library app.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String GMS_PACKAGE = "com.google.android.gms";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent of the sign-in screen of Google Play services, which this host does not have:
     * nothing answers it.
     */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(GMS_PACKAGE)
                .putExtra("serverClientId", options.getServerClientId());
    }
}
