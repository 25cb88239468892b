// Stand-in for Snap Kit Login (com.snapchat.kit.sdk), which Maven Central does not serve and which needs a
// Snap client id, the Snapchat app or Snap's OAuth servers; this host has none of them.
package com.snapchat.kit.sdk.core.networking;

public interface AuthTokenManager {

    /** Forgets the user's token. */
    void revokeToken();

    /** Starts the login; its outcome goes to the LoginStateController's listeners. */
    void startTokenGrant();
}
