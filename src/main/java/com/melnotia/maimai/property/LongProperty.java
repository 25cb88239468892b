package com.melnotia.maimai.property;

/**
 * A Long kept in the shared preferences under its key. The default is returned while nothing is
 * stored, and set(null) removes the stored value again.
 */
public class LongProperty extends Property<Long> {

    public LongProperty(String key, Long defaultValue) {
        super(key, defaultValue);
    }

    @Override
    protected Long decode() {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        return sp.getLong(key, 0L);
    }

    @Override
    protected void encode(Long value) {
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putLong(key, value).apply();
        }
    }
}
