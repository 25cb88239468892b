package com.melnotia.maimai.module.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dallevex.keke.R;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;

/**
 * The FAQ and feedback page: the h5 FAQ site (UrlConstants.faqUrl) in the app's web screen, with
 * the login cookies, since the questions are asked as the logged-in user.
 */
public class FAQActivity extends PTWebViewActivity {

    public static void start(Context context) {
        PTWebViewConfig config = new PTWebViewConfig(ServerConfig.UrlConstants.faqUrl);
        config.title = context.getString(R.string.lbl_feedback_title);
        config.needLogin = true;
        Intent intent = newIntent(context, config);
        intent.setClass(context, FAQActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
