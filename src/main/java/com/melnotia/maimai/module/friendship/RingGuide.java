package com.melnotia.maimai.module.friendship;

import android.app.Activity;

import com.dallevex.keke.R;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.module.launch.ActivityLauncher;

/**
 * The couple page's "how to find the ring" link: the H5 page on getting gifts.
 */
public class RingGuide {

    public static void openHowToFindRing(Activity activity) {
        ActivityLauncher.openWebView(activity, activity.getString(R.string.how_to_get),
                ServerConfig.UrlConstants.giftGetUrl, null);
    }
}
