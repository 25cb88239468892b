/*
 * Stores a value of any Gson-serializable type as JSON under its key in the default
 * SharedPreferences. The last value decoded or encoded is kept in a volatile cache so later reads
 * skip parsing, and decode and the cache write in encode share the instance lock.
 */
package com.melnotia.maimai.property;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melnotia.log.Logger;

import java.lang.reflect.Type;

public class ObjectProperty<T> extends Property<T> {
    private static final String TAG = "ObjectProperty";
    private volatile T cache;
    private Type type;

    public ObjectProperty(String key, Type type, T defaultValue) {
        super(key, defaultValue);
        this.type = type;
    }


    @Override
    protected synchronized T decode() {
        // A cached null is never returned, so a null default or a null stored value re-reads
        // preferences on every get.
        if (cache != null) {
            Logger.tag(TAG).d("==get obj==, cache obj=%s", cache);
            return cache;
        }

        String value = sp.getString(key, "");
        T r = null;
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            try {
                r = gson.fromJson(value, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                r = defaultValue;
            }

        } else r = defaultValue;
        cache = r;
        Logger.tag(TAG).d("==get obj==, obj=%s", cache);
        return cache;
    }

    @Override
    protected void encode(T value) {
        synchronized (this) {
            cache = value;
        }
        Logger.tag(TAG).d("==set obj==, obj=%s", value);
        Gson gson = new Gson();
        String result = gson.toJson(value, type);
        sp.edit().putString(key, result).apply();
    }
}
