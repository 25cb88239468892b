package com.melnotia.maimai.property;

/**
 * A Boolean kept in the shared preferences under its key. The default may be null; it is returned
 * while nothing is stored, and set(null) removes the stored value again.
 */
public class BooleanProperty extends Property<Boolean> {

    public BooleanProperty(String key, Boolean defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Boolean decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getBoolean(key, false);
    }

    @Override
    protected void encode(Boolean value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
