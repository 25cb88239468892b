// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
