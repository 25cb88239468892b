// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central does not serve and
// whose values come from Google's servers. This host has no remote values: a fetch finds nothing new
// to activate (false), and every key has the value set locally with setDefaults, else "".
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

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = key == null ? null : defaults.get(key);
        return value != null ? value : "";
    }
}
