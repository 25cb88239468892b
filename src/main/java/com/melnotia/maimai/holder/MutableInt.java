/*
 * Wraps one private int that callers read with getValue and replace with setValue.
 */
package com.melnotia.maimai.holder;

public class MutableInt {
    private int value;

    public MutableInt(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
