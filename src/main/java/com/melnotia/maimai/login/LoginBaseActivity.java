/*
 * Shared base for the login screens. It hands out the launch extras without null checks and logs
 * analytics for each login, where the first-login events depend on a stored one-time flag. It also
 * closes the screen when a successful LoginEvent arrives on the main thread, and it paints a
 * white, light status bar.
 */
package com.melnotia.maimai.login;

import android.os.Bundle;

import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.login.event.LoginEvent;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.ui.StatusBarUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LoginBaseActivity extends BaseActivity {

    /**
     * Returns the launching intent's extras, or a new empty Bundle when there is no intent or no
     * extras, so callers can put values without null checks.
     */
    public Bundle getIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras();
        } else {
            return new Bundle();
        }
    }

    /**
     * The generic Login event is always logged. Codes 10, 11, 13 and 14 add a provider-specific
     * event, and other codes add nothing. isFirstLogin is true only while the stored login flag is
     * unset, and the flag is set right away, so the first-login events fire once until it is
     * cleared. Example: code 13 with the flag unset logs FirstLogin, Login, GoogleFirstLogin and
     * then GoogleLogin.
     */
    public void reportLoginEvent(int loginType) {
        // 登录事件上报分析

        boolean isLogin = PreferenceManager2.getOrCreate(OneTimePrefBean.class).isLogin();
        boolean isFirstLogin = false;
        if (!isLogin) {
            AnalyticsTracker.getInstance().logEvent2("FirstLogin");
            PreferenceManager2.getOrCreate(OneTimePrefBean.class).setLogin(true);
            isFirstLogin = true;
        }
        AnalyticsTracker.getInstance().logEvent2("Login");
        switch (loginType) {
            case 10:
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("MobileFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("MobileLogin");
                break;
            case 11:
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("FacebookFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("FacebookLogin");
                break;
            case 13:
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("GoogleFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("GoogleLogin");
                break;
            case 14:
                if (isFirstLogin) {
                    AnalyticsTracker.getInstance().logEvent2("SnapchatFirstLogin");
                }
                AnalyticsTracker.getInstance().logEvent2("SnapchatLogin");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog left by an in-flight login so it does not outlive the
        // screen.
        hideLoading();
    }

    /**
     * A LoginEvent with status 1 makes any subscribed login screen close itself with
     * finishPage(false). Other status values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLoginStickSuccess(LoginEvent event) {
        if (event.status == 1) {
            finishPage(false);
        }
    }

    /**
     * White status bar with light style.
     */
    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white), findViewById(R.id.comm_title_ll));
        StatusBarUtils.setLightStatusBar(this, true);
        return false;
    }

}
