package com.melnotia.maimai.common.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnotia.maimai.core.app.AppContext;

import java.util.Set;

/**
 * Small typed values in SharedPreferences files. A value is stored by its own type (Boolean,
 * Integer, Long, Float, String, Set of String); get returns the stored value, or the default
 * when the key is absent. The two-argument forms use the common file.
 */
public class PreferenceStore {

    private static final String DEFAULT_FILE = "preference_store";

    public static Object get(String key, Object defaultValue) {
        return get(DEFAULT_FILE, key, defaultValue);
    }

    public static Object get(String file, String key, Object defaultValue) {
        Object value = prefs(file).getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void put(String key, Object value) {
        put(DEFAULT_FILE, key, value);
    }

    @SuppressWarnings("unchecked")
    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(String file) {
        return AppContext.get().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
