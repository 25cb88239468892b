// Stand-in for the Facebook SDK (com.facebook.android:facebook-*), which needs a Facebook app id and the
// Facebook servers to run; this host has neither. There is no deferred app link: the handler is told so (null).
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

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(null);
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
