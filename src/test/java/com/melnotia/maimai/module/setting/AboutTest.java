package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;
import com.melnotia.maimai.utils.AppChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;

/**
 * About from settings: the version, the terms page, and no debug switch in a release build.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        Application app = MeScreens.boot("501230031");
        Activity settings = MeScreens.open(MeScreens.home(app), R.id.mine_setting);
        Activity about = MeScreens.open(settings, R.id.setting_about);

        assertEquals("v" + AppChannelUtils.versionName, ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ll_about_layout).getVisibility());
        about.findViewById(R.id.tv_about_service).performClick();
        Intent web = MeScreens.nextIntent(app);
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        PTWebViewConfig config = web.getParcelableExtra("KEY_CONFIG");
        assertEquals(ServerConfig.UrlConstants.serviceUrl, config.url);
    }
}
