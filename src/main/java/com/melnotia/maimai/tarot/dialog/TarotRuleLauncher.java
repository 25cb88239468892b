/*
 * Opens the tarot rules through the app component's AppOpenWeb action, passing the tarot page URL
 * and the localized tarot title; call() runs the request synchronously on the calling thread.
 */
package com.melnotia.maimai.tarot.dialog;

import android.content.Context;

import com.billy.cc.core.component.CC;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.tarot.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules of the tarot game are the tarot page of the h5 host.
 */
public class TarotRuleLauncher {

    private TarotRuleLauncher() {
    }

    public static void launch(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", ServerConfig.UrlConstants.tarotUrl);
        params.put("title", ResourceUtils.getString(R.string.tarot));
        CC.obtainBuilder("AppComponent").setContext(context).setActionName("AppOpenWeb").addParams(params).build()
                .call();
    }
}
