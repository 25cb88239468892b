/*
 * Holds an immutable int state; STATE_IDLE and STATE_ACTIVE name 0 and 1.
 */
package com.melnotia.maimai.holder;

public class StateCode {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public final int state;

    public StateCode(int state) {
        this.state = state;
    }
}
