// Stand-in for play-services-base's GoogleApiAvailability (com.google.android.gms:play-services-base),
// whose 17.x release needs AndroidX and so cannot serve this support-library app. This host has no
// Google Play services: they are reported missing.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
