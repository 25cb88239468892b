// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
