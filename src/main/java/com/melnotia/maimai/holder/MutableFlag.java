/*
 * Wraps one private boolean that callers read with getFlag and replace with setFlag.
 */
package com.melnotia.maimai.holder;

public class MutableFlag {
    private boolean flag;

    public MutableFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
