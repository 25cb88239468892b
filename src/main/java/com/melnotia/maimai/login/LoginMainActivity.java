/*
 * Entry login screen offering phone login and Google, Facebook and Snapchat sign-in. After
 * onPostCreate the provider fragments are found by tag and given one shared callback. A result
 * with an access token starts LoginApi.loginWithType, whose response goes to LoginResultCallback
 * and then to LoginHelperCallback. On create the screen shows a ban dialog when UserState holds a
 * ban time, shows a loading dialog after a kick-out, and logs page-view analytics.
 */
package com.melnotia.maimai.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.mylhyl.circledialog.CircleDialog;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.UserState;
import com.melnotia.maimai.analytics.AnalyticsTracker;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.api.LoginApi;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.login.fragment.FacebookLoginFragment;
import com.melnotia.maimai.login.fragment.GoogleLoginFragment;
import com.melnotia.maimai.login.fragment.LoginCallBack;
import com.melnotia.maimai.login.fragment.SnapchatLoginFragment;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.preference.bean.OneTimePrefBean;
import com.melnotia.maimai.res.util.ResourceUtils;
import com.melnotia.maimai.ui.DialogBuilder;
import com.melnotia.maimai.ui.StatusBarUtils;
import com.melnotia.maimai.ui.widget.LoadingDialog;
import com.melnotia.maimai.ui.widget.EasyFlipView;
import com.melnotia.maimai.utils.ActivityUtils;
import com.melnotia.maimai.utils.DateUtils;
import com.melnotia.maimai.utils.ToastUtils;

public class LoginMainActivity extends LoginBaseActivity {

    private static final String LOG_TAG = "LoginMainActivity";

    /**
     * Kept so a repeat call to showBanDialog can dismiss the earlier dialog before building a new
     * one.
     */
    CircleDialog.Builder banDialog;

    /**
     * login buttons
     */
    private void bindLoginButtons() {

        // A tap while the back side is showing only flips the view back. A tap on the front opens
        // phone login and logs Click_Mobile, and it logs FirstClick_Mobile only while the stored
        // flag is unset.
        EasyFlipView loginEasyFlipView = (EasyFlipView) findViewById(R.id.login_easyFlipView);//mobile login button
        loginEasyFlipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginEasyFlipView.isBackSide()) {
                    loginEasyFlipView.flipTheView();
                } else {
                    if (!PreferenceManager2.getOrCreate(OneTimePrefBean.class).isClickMobile()) {
                        AnalyticsTracker.getInstance().logEvent2("FirstClick_Mobile");
                        PreferenceManager2.getOrCreate(OneTimePrefBean.class).setClickMobile(true);
                    }
                    AnalyticsTracker.getInstance().logEvent2("Click_Mobile");
                    LoginFlowNavigator.openPhoneLogin(getContext());
                }

            }
        });

        // One callback shared by all three provider fragments. A success without a LoginType or
        // with an empty access token is reported as a failed login.
        LoginCallBack loginCallBack = new LoginCallBack() {
            @Override
            public void onLoginSuccess(@Nullable LoginType loginType) {
                if (loginType != null && !TextUtils.isEmpty(loginType.accessToken)) {
                    startLogin(loginType);
                } else {
                    ToastUtils.showToast(R.string.login_failed_and_try);
                }
            }

            @Override
            public void onLoginFail(@Nullable String errorMsg) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(errorMsg);
                } else {
                    ToastUtils.showToast(R.string.login_failed_and_try);
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(R.string.operate_cancel);
            }
        };

        // google
        Fragment googleLoginFragment = getSupportFragmentManager().findFragmentByTag("googlelogin");
        // The fragments are looked up by tag, not created here. A missing tag, or a fragment of
        // another type, leaves that provider without a callback.
        if (googleLoginFragment instanceof GoogleLoginFragment) {
            ((GoogleLoginFragment) googleLoginFragment).registerLoginCallBack(loginCallBack);
        }
        // facebook
        Fragment facebookLoginFragment = getSupportFragmentManager().findFragmentByTag("facebooklogin");
        if (facebookLoginFragment instanceof FacebookLoginFragment) {
            ((FacebookLoginFragment) facebookLoginFragment).registerLoginCallBack(loginCallBack);
        }
        //  snapchat
        Fragment snapchatLoginFragment = getSupportFragmentManager().findFragmentByTag("snapchatlogin");
        if (snapchatLoginFragment instanceof SnapchatLoginFragment) {
            ((SnapchatLoginFragment) snapchatLoginFragment).registerLoginCallback(loginCallBack);
        }
    }

    private void startLogin(LoginType loginType) {
        // The loading dialog stays up until LoginResultCallback or LoginHelperCallback hides it.
        showLoading(ResourceUtils.getString(R.string.login_login_in));
        addDisposable(LoginApi.loginWithType(loginType).subscribeWith(new LoginResultCallback(this, loginType)));
    }

    private void showBanDialog() {
        Logger.tag(LOG_TAG).d("showBanDialog--show dialog--");
        // banTime is in epoch seconds: it is compared with currentTimeMillis / 1000 and multiplied
        // by 1000 for formatting.
        if (UserState.banTime <= 0) return;
        String dateTip;
        long currentTime = System.currentTimeMillis() / 1000;
        // Integer division keeps whole years only, and more than 10 counts as permanent. Example:
        // a ban ending 400 days from now gives 1, so the end date is shown.
        long years = (UserState.banTime - currentTime) / 60 / 60 / 24 / 365;
        if (years > 10) {//时间太长，不显示具体时间
            dateTip = ResourceUtils.getString(R.string.account_been_permanently_banned);
        } else {
            dateTip = ResourceUtils.getFormattedString(R.string.account_been_banned_try, new Object[]{DateUtils.format(UserState.banTime * 1000, DateUtils.DATE_FORMAT)});
        }

        if (banDialog != null) {
            banDialog.dismiss();
        }
        banDialog = DialogBuilder.create(this)
                .configDialog(DialogBuilder.DEFAULT_STYLE).configPositive(DialogBuilder.BUTTON_STYLE_POSITIVE)
                .setMessage(dateTip)
                .setPositiveButton(getString(R.string.apply_for_unblocking), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the feedback screen by its action name in a new task kept out of
                        // recents, then closes this login screen.
                        Intent intent = new Intent();
                        intent.setAction("com.melnotia.maimai.FeedbackActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                        ActivityUtils.finishActivity(getContext());
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (View.OnClickListener) null);

        banDialog.show();
        //只显示一次
        UserState.banTime = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showBanDialog repeats this positive check itself.
        if (UserState.banTime > 0) {
            showBanDialog();
        }
        if (AppState.kickedOut) {
            Logger.tag(LOG_TAG).d("finishByKickOut--show dialog--");
            // The dialog is newly created, so the isShowing check passes. The kickedOut flag is
            // then cleared so the dialog appears only once per kick-out.
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            AppState.kickedOut = false;
        }

        // 显示登录注册页面事件上报分析
        if (!PreferenceManager2.getOrCreate(OneTimePrefBean.class).isShowLoginPage()) {
            AnalyticsTracker.getInstance().logEvent2("FirstShow_Loginpage");
            PreferenceManager2.getOrCreate(OneTimePrefBean.class).setShowLoginPage(true);
        }
        AnalyticsTracker.getInstance().logEvent2("Show_Loginpage");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this screen while not logged in ends the whole process instead of returning to
        // another activity. A configuration change only recreates the screen.
        if (!isChangingConfigurations() && !UserInfoHelper.isLoggedIn()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindLoginButtons();
    }

    /**
     * Translucent status bar with dark style.
     */
    @Override
    public boolean setupStatusBar() {
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setLightStatusBar(this, false);
        return false;
    }
}
