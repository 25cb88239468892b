// Stand-in for Snap Kit Login (com.snapchat.kit.sdk), which Maven Central does not serve and which needs a
// Snap client id, the Snapchat app or Snap's OAuth servers; this host has none of them.
package com.snapchat.kit.sdk.login.models;

public class MeData {
    private String displayName;
    private String externalId;

    public MeData(String displayName, String externalId) {
        this.displayName = displayName;
        this.externalId = externalId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalId() {
        return externalId;
    }
}
