// Stand-in for play-services-auth (com.google.android.gms:play-services-auth), whose 17.x release needs
// AndroidX and so cannot serve this support-library app.
package com.google.android.gms.auth.api.credentials;

/**
 * Unlike play-services-auth, this builds with no identifier type requested; the real builder
 * throws IllegalStateException.
 */
public final class HintRequest {
    private final boolean phoneNumberIdentifierSupported;

    private HintRequest(boolean phoneNumberIdentifierSupported) {
        this.phoneNumberIdentifierSupported = phoneNumberIdentifierSupported;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public static final class Builder {
        private boolean phoneNumberIdentifierSupported;

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        public HintRequest build() {
            return new HintRequest(phoneNumberIdentifierSupported);
        }
    }
}
