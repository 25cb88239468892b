// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither. There is no deferred app link: the handler is told so (null),
// unless a test's own call (setTestDeferredAppLink) puts one here, as an install from a Facebook ad leaves it.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private Uri targetUri;
    private Bundle refererData;
    private String promotionCode;

    private AppLinkData() {
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile AppLinkData testLink;

    /**
     * Test hook: the deferred app link (its target URI) of this install; null none. The app never
     * calls it.
     */
    public static void setTestDeferredAppLink(Uri targetUri) {
        if (targetUri == null) {
            testLink = null;
            return;
        }
        AppLinkData link = new AppLinkData();
        link.targetUri = targetUri;
        link.refererData = new Bundle();
        testLink = link;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final AppLinkData link = testLink;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(link);
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Bundle getRefererData() {
        return refererData;
    }

    public String getPromotionCode() {
        return promotionCode;
    }
}
