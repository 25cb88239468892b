/*
 * Models a fixed set of three music timbre levels as typed constants. Each constant pairs a
 * numeric value with a name and registers itself in a lookup table, which the two convert methods
 * search by value or by name.
 */
package com.melnotia.maimai.net.model.jce;

public final class  EMusicTimbre {
    public static final int _BaseLevel = 0;
    public static final int _LowLevel = 1;
    public static final int _HighLevel = 10;

    /**
     * Must stay declared above the three constants. Static fields initialize in source order, and
     * each constructor writes into this array, which would otherwise still be null and throw
     * NullPointerException.
     */
    private static EMusicTimbre[] __values = new EMusicTimbre[3];
    public static final EMusicTimbre BaseLevel = new EMusicTimbre(0, _BaseLevel, "BaseLevel");
    public static final EMusicTimbre LowLevel = new EMusicTimbre(1, _LowLevel, "LowLevel");
    public static final EMusicTimbre HighLevel = new EMusicTimbre(2, _HighLevel, "HighLevel");

    public int value() {
        return __value;
    }

    /**
     * Matches on the numeric value, not the slot index, so convert(10) gives HighLevel while
     * convert(2) gives null.
     */
    public static EMusicTimbre convert(int val) {
        for (int __i = 0; __i < __values.length; ++__i) {
            if (__values[__i].value() == val) {
                return __values[__i];
            }
        }
        return null;
    }

    /**
     * Uses an exact, case-sensitive name match, so convert("HighLevel") finds the third constant.
     * A null or unknown name yields null.
     */
    public static EMusicTimbre convert(final String val) {
        for (int __i = 0; __i < __values.length; ++__i) {
            if (__values[__i].toString().equals(val)) {
                return __values[__i];
            }
        }
        return null;
    }

    public String toString() {
        return __T;
    }

    private EMusicTimbre(int index, int val, String s) {
        __T = s;
        __value = val;
        __values[index] = this;
    }

    private String __T = new String();
    private int __value;
}
