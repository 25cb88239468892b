/*
 * Static shortcuts that ask the CC component named "AppComponent" to run one action each
 * (AppGoHomePage, AppLogout, AppOpenPrivacyPage, AppOpenServicePage, AppNewUser) with the caller's
 * context. Every method builds the call, runs it with call() and ignores the returned result, so
 * callers learn nothing about failure.
 */
package com.melnotia.maimai.login.component;

import android.content.Context;

import com.billy.cc.core.component.CC;

public class AppNavigator {
    public static void goHomePage(Context context) {
        CC.obtainBuilder("AppComponent").setActionName("AppGoHomePage").setContext(context).build().call();
    }

    public static void logout(Context context) {
        CC.obtainBuilder("AppComponent").setActionName("AppLogout").setContext(context).build().call();
    }

    public static void openPrivacyPage(Context context) {
        CC.obtainBuilder("AppComponent").setActionName("AppOpenPrivacyPage").setContext(context).build().call();
    }

    public static void openServicePage(Context context) {
        CC.obtainBuilder("AppComponent").setActionName("AppOpenServicePage").setContext(context).build().call();
    }

    public static void openNewUserPage(Context context) {
        CC.obtainBuilder("AppComponent").setActionName("AppNewUser").setContext(context).build().call();
    }
}
