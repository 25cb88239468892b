package com.melnotia.maimai.roulette.launcher;

import android.content.Context;

import com.billy.cc.core.component.CC;

/**
 * Opens the app's recharge screen through the component bus.
 */
public class RechargeHelper {

    private RechargeHelper() {
    }

    public static void open(Context context) {
        CC.obtainBuilder("AppComponent").setContext(context).setActionName("AppGoRecharge").build().call();
    }
}
