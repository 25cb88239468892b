// Stand-in for Snap Kit Login (com.snapchat.kit.sdk), which Maven Central does not serve and which needs a
// Snap client id, the Snapchat app or Snap's OAuth servers; this host has none of them.
package com.snapchat.kit.sdk.login.models;

public class UserData {
    private MeData me;

    public UserData(MeData me) {
        this.me = me;
    }

    public MeData getMe() {
        return me;
    }
}
