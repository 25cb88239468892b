/*
 * Holds one public boolean whose starting value comes from the constructor.
 */
package com.melnotia.maimai.holder;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean f) {
        flag = f;
    }
}
