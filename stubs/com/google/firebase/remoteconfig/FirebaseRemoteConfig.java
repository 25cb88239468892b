// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does not serve and
// whose values come from Google's servers. This host has no remote values: a fetch finds nothing new
// to activate (false), and every key reads "". Only a test's own call (setTestRemoteValue) puts a
// remote value here, which the next fetch activates.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    private static final Map<String, String> REMOTE = new ConcurrentHashMap<>();
    private final Map<String, String> active = new ConcurrentHashMap<>();

    /**
     * Test hook: the value the remote config holds for the key (null none), activated by the next
     * fetch. The app never calls it.
     */
    public static void setTestRemoteValue(String key, String value) {
        if (value == null) {
            REMOTE.remove(key);
        } else {
            REMOTE.put(key, value);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(REMOTE);
        active.clear();
        active.putAll(REMOTE);
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = key == null ? null : active.get(key);
        return value != null ? value : "";
    }
}
