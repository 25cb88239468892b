package com.melnotia.maimai.property;

/**
 * An Integer kept in the shared preferences under its key. The default is returned while nothing
 * is stored, and set(null) removes the stored value again.
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(String key, Integer defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Integer decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getInt(key, 0);
    }

    @Override
    protected void encode(Integer value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putInt(key, value).apply();
        }
    }
}
