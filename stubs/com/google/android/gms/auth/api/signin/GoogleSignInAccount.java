// Stand-in for Google Sign-In of play-services-auth / -base (com.google.android.gms), whose 17.x releases
// need AndroidX and so cannot serve this support-library app. A signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
