/*
 * Holds two mutable ints, first and second, set by the constructor.
 */
package com.melnotia.maimai.holder;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int f, int s) {
        first = f;
        second = s;
    }
}
