// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does not serve and
// whose values come from Google's servers. This host has no remote values: a fetch finds nothing new
// to activate (false), and every key has the value set locally with setDefaults, else "". Only a
// test's own call (setTestRemoteValue) puts a remote value here, which the next fetch activates.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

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

    /**
     * Sets the values the keys have locally; a key with a null value has none.
     */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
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
        String value = key == null ? null : active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }
}
