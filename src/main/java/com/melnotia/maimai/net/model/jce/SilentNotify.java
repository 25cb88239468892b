/*
 * Tells whether a user is silenced, plus an int silentAt value.
 */
package com.melnotia.maimai.net.model.jce;

public class SilentNotify {
    public long uid;
    public boolean silent;
    public int silentAt;

}
