/*
 * Thin static helpers that send synchronous CC calls. goLogin goes to the login component, and the
 * rest go to the app component, where AppComponentHandler handles the user-edit, recharge and
 * personal-page actions.
 */
package com.melnotia.maimai.component;

import android.content.Context;

import com.billy.cc.core.component.CC;

public class AppLauncher {

    /**
     * Builds the same request as ComponentLauncher.goLogin.
     */
    public static void goLogin(Context context) {
        CC.obtainBuilder(ComponentKeys.LOGIN_COMPONENT).setActionName(ComponentKeys.LOGIN_GO_LOGIN).setContext(context).build()
                .call();
    }


    /**
     * app
     */

    public static void goUserEdit(Context context) {
        CC.obtainBuilder(ComponentKeys.APP_COMPONENT).setContext(context).setActionName(ComponentKeys.APP_GO_USER_EDIT).build()
                .call();
    }

    public static void goRecharge(Context context) {
        CC.obtainBuilder(ComponentKeys.APP_COMPONENT).setContext(context).setActionName(ComponentKeys.APP_GO_RECHARGE).build()
                .call();
    }


    /**
     * uid travels under the literal key "uid", which AppComponentHandler casts back to long, so
     * both sides must keep that spelling.
     */
    public static void goPersonalPage(Context context, long uid) {
        CC.obtainBuilder(ComponentKeys.APP_COMPONENT).setContext(context).setActionName(ComponentKeys.APP_GO_PERSONAL_PAGE)
                .addParam("uid", uid).build()
                .call();
    }
}
