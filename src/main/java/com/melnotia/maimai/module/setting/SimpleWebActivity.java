/*
 * Opens a fixed web page in a web view fragment, with its title hidden, inside this activity's
 * layout.
 */
package com.melnotia.maimai.module.setting;

import android.os.Bundle;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.ui.widget.webview.PTWebViewFragment;

public class SimpleWebActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PTWebViewConfig webViewConfig = new PTWebViewConfig(
                "https://github.com"
        );
        webViewConfig.showTitle = false;
        PTWebViewFragment pTWebViewFragment = PTWebViewFragment.newInstance(webViewConfig);

        // After recreation the fragment manager restores the earlier fragment, so adding it only
        // on a fresh start keeps a single copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.comm_title_ll, pTWebViewFragment).commitAllowingStateLoss();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_web;
    }
}
