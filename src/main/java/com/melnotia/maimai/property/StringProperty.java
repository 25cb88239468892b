package com.melnotia.maimai.property;

/**
 * A String kept in the shared preferences under its key; an absent key gives the default value.
 */
public class StringProperty extends Property<String> {

    public StringProperty(String key, String defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected String decode() {
        return sp.getString(key, defaultValue);
    }

    @Override
    protected void encode(String value) {
        sp.edit().putString(key, value).apply();
    }
}
