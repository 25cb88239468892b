// Stand-in for play-services-base's Api (com.google.android.gms:play-services-base), whose 17.x
// release needs AndroidX: names a Google Play services API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
