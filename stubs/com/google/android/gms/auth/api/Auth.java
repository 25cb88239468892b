// Stand-in for play-services-auth (com.google.android.gms:play-services-auth), whose 17.x release needs
// AndroidX and so cannot serve this support-library app. The Credentials API entry points.
// The hint picker is a screen of Google Play services, which this host does not have: the intent
// names it, and nothing answers it, so no hint comes back.
package com.google.android.gms.auth.api;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    private static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static final Api<Object> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API");

    public static final CredentialsApi CredentialsApi = new CredentialsApi() {
        @Override
        public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
            Intent intent = new Intent(ACTION_HINT_PICKER).setPackage(GMS_PACKAGE)
                    .putExtra("phoneNumberIdentifierSupported", request.isPhoneNumberIdentifierSupported());
            return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
    };

    private Auth() {
    }
}
