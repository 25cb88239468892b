// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither. Content to share.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent<P extends ShareContent, E extends ShareContent.Builder<P, E>> {
    private final Uri contentUrl;

    protected ShareContent(Builder<P, E> builder) {
        this.contentUrl = builder.contentUrl;
    }

    public abstract static class Builder<P extends ShareContent, E extends Builder<P, E>> {
        private Uri contentUrl;

        @SuppressWarnings("unchecked")
        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return (E) this;
        }

        public abstract P build();
    }
}
