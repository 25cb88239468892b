/*
 * Base for typed preference entries: get and set delegate to the subclass's decode and encode, and
 * all entries share one default SharedPreferences.
 */
package com.melnotia.maimai.property;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnotia.maimai.core.app.AppContext;

public abstract class Property<V> {
    /**
     * Created when the class is initialized, so AppContext must be available before any Property
     * is first used.
     */
    protected static SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.get());

    protected V defaultValue;
    protected String key;

    Property(String key) {
        this.key = key;
    }

    Property(String key, V defValue) {
        this.key = key;
        this.defaultValue = defValue;
    }

    public V get() {
        return decode();
    }

    public void set(V value) {
        encode(value);
    }

    protected abstract V decode();

    protected abstract void encode(V value);

}
