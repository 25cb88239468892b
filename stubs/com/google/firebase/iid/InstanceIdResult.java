// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which Maven Central does not serve.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
