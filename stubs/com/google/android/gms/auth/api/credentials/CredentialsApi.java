// Stand-in for play-services-auth (com.google.android.gms:play-services-auth), whose 17.x release needs
// AndroidX and so cannot serve this support-library app.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface CredentialsApi {

    PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request);
}
