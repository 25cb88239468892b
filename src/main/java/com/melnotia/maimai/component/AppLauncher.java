package com.melnotia.maimai.component;

import android.content.Context;

import d.d.b.a.a.c_2;

/**
 * Helpers aimed at APP_COMPONENT. Each action here has a matching case in AppComponentHandler.
 */
public class AppLauncher {

    public static void goLogin(Context context) {
        c_2.e(ComponentKeys.LOGIN_COMPONENT).b(ComponentKeys.LOGIN_GO_LOGIN).a(context).a()
                .b();
    }


    /**
     * app
     */

    public static void goUserEdit(Context context) {
        c_2.e(ComponentKeys.APP_COMPONENT).a(context).b(ComponentKeys.APP_GO_USER_EDIT).a()
                .b();
    }

    public static void goRecharge(Context context) {
        c_2.e(ComponentKeys.APP_COMPONENT).a(context).b(ComponentKeys.APP_GO_RECHARGE).a()
                .b();
    }


    public static void goPersonalPage(Context context, long uid) {
        // The key "uid" and a long value are what the APP_GO_PERSONAL_PAGE case casts on receipt.
        c_2.e(ComponentKeys.APP_COMPONENT).a(context).b(ComponentKeys.APP_GO_PERSONAL_PAGE)
                .a("uid", uid).a()
                .b();
    }
}
