package com.melnotia.maimai.login.component;

import android.content.Context;

import d.d.b.a.a.c_2;

/**
 * Each method sends a named action to "AppComponent". The strings must match the cases that
 * component switches on, as LoginComponent does with its own.
 */
public class AppNavigator {
    public static void goHomePage(Context context) {
        c_2.e("AppComponent").b("AppGoHomePage").a(context).a().b();
    }

    public static void logout(Context context) {
        c_2.e("AppComponent").b("AppLogout").a(context).a().b();
    }

    public static void openPrivacyPage(Context context) {
        c_2.e("AppComponent").b("AppOpenPrivacyPage").a(context).a().b();
    }

    public static void openServicePage(Context context) {
        c_2.e("AppComponent").b("AppOpenServicePage").a(context).a().b();
    }

    public static void openNewUserPage(Context context) {
        c_2.e("AppComponent").b("AppNewUser").a(context).a().b();
    }
}
