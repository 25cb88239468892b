/*
 * Static entry points that let any module reach the login, single-chat, PK, roulette, tarot,
 * lucky-box and lottery components without referencing their classes. Each method builds a CC
 * request from a component name and action name in ComponentKeys, optionally attaches a Context or
 * params, and runs it synchronously with call(). Only isSingleChatting reads the returned result;
 * the rest discard it, so an absent component or unsupported action is not reported to the caller.
 * Init methods pass their FragmentActivity as the request context, while close, clear and most
 * toggle calls set no context.
 */
package com.melnotia.maimai.component;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.billy.cc.core.component.CC;

public class ComponentLauncher {
    /**
     * Login
     */

    public static void goLogin(Context context) {
        // Builds the same request as AppLauncher.goLogin, targeting the login component rather
        // than the app component.
        CC.obtainBuilder(ComponentKeys.LOGIN_COMPONENT).setActionName(ComponentKeys.LOGIN_GO_LOGIN).setContext(context).build()
                .call();
    }

    public static void fetchLoginUser(Context context) {
        CC.obtainBuilder(ComponentKeys.LOGIN_COMPONENT).setActionName(ComponentKeys.LOGIN_GET_USER).setContext(context).build()
                .call();
    }

    public static void logoutLogin(Context context) {
        CC.obtainBuilder(ComponentKeys.LOGIN_COMPONENT).setActionName(ComponentKeys.LOGIN_LOGOUT).setContext(context).build()
                .call();
    }


    /**
     * PK
     */

    public static void onPkBoxResultStart(Context context) {
        // Pairs with onPkBoxResultStop. Both forward the caller's context to the PK component.
        CC.obtainBuilder(ComponentKeys.PK_COMPONENT).setActionName(ComponentKeys.PK_BOX_RESULT_ON_START).setContext(context).build()
                .call();
    }

    public static void onPkBoxResultStop(Context context) {
        CC.obtainBuilder(ComponentKeys.PK_COMPONENT).setActionName(ComponentKeys.PK_BOX_RESULT_ON_STOP).setContext(context).build()
                .call();
    }

    public static void openPkSquare(Context context) {
        CC.obtainBuilder(ComponentKeys.PK_COMPONENT).setActionName(ComponentKeys.PK_OPEN_PK_SQUARE).setContext(context).build()
                .call();
    }


    /**
     * Roulette
     */

    public static void closeRoulette() {
        CC.obtainBuilder(ComponentKeys.ROULETTE_COMPONENT).setActionName(ComponentKeys.ROULETTE_CLOSE).build()
                .call();
    }

    /**
     * Tarot
     */

    public static void closeTarot() {
        CC.obtainBuilder(ComponentKeys.TAROT_COMPONENT).setActionName(ComponentKeys.TAROT_CLOSE).build()
                .call();
    }

    /**
     * Login
     */

    public static void initLogin() {
        // The login init call finishes before initSingleChat runs, so the login component is
        // always set up first.
        CC.obtainBuilder(ComponentKeys.LOGIN_COMPONENT).setActionName(ComponentKeys.LOGIN_INIT).build()
                .call();
        initSingleChat();
    }

    /**
     * SingleChat
     */

    public static void initSingleChat() {
        CC.obtainBuilder(ComponentKeys.SINGLE_CHAT_COMPONENT).setActionName(ComponentKeys.SINGLE_CHAT_INIT).build()
                .call();
    }

    public static void closeSingleChat() {
        CC.obtainBuilder(ComponentKeys.SINGLE_CHAT_COMPONENT).setActionName(ComponentKeys.SINGLE_CHAT_CLOSE).build()
                .call();
    }

    public static boolean isSingleChatting() {
        // getDataItem falls back to false whenever the result carries no SINGLE_CHAT_IS_CHATTING
        // item, for example when the call fails or the component is absent.
        return CC.obtainBuilder(ComponentKeys.SINGLE_CHAT_COMPONENT).setActionName(ComponentKeys.SINGLE_CHAT_CHATTING).build()
                .call().getDataItem(ComponentKeys.SINGLE_CHAT_IS_CHATTING, false).booleanValue();
    }

    /**
     * Lucky Box
     */

    public static void toggleLuckyBox() {
        CC.obtainBuilder(ComponentKeys.LUCKY_BOX_COMPONENT).setActionName(ComponentKeys.LUCKY_BOX_TOGGLE).build()
                .call();
    }


    /**
     * Roulette
     */

    public static void toggleRoulette() {
        CC.obtainBuilder(ComponentKeys.ROULETTE_COMPONENT).setActionName(ComponentKeys.ROULETTE_TOGGLE).build()
                .call();
    }

    /**
     * Tarot
     */

    public static void toggleTarot() {
        CC.obtainBuilder(ComponentKeys.TAROT_COMPONENT).setActionName(ComponentKeys.TAROT_TOGGLE).build()
                .call();
    }

    /**
     * Lucky Box
     */

    public static void initLuckyBox(FragmentActivity activity, boolean getInfo) {
        // getInfo is sent under LUCKY_BOX_INIT_KEY_GET_INFO, which the lucky-box component must
        // read under that same key.
        CC.obtainBuilder(ComponentKeys.LUCKY_BOX_COMPONENT).setContext(activity).setActionName(ComponentKeys.LUCKY_BOX_INIT)
                .addParam(ComponentKeys.LUCKY_BOX_INIT_KEY_GET_INFO, getInfo).build()
                .call();
    }


    /**
     * Roulette
     */

    public static void initRoulette(FragmentActivity activity) {
        CC.obtainBuilder(ComponentKeys.ROULETTE_COMPONENT).setContext(activity).setActionName(ComponentKeys.ROULETTE_INIT).build()
                .call();
    }

    public static void clearRoulette() {
        CC.obtainBuilder(ComponentKeys.ROULETTE_COMPONENT).setActionName(ComponentKeys.ROULETTE_CLEAR).build()
                .call();
    }

    /**
     * Tarot
     */


    public static void clearTarot() {
        CC.obtainBuilder(ComponentKeys.TAROT_COMPONENT).setActionName(ComponentKeys.TAROT_CLEAR).build()
                .call();
    }


    /**
     * Lottery
     */

    public static void closeLottery() {
        CC.obtainBuilder(ComponentKeys.LOTTERY_COMPONENT).setActionName(ComponentKeys.LOTTERY_CLOSE).build()
                .call();

    }

    /**
     * Lucky Box
     */

    public static void closeLuckyBox() {
        CC.obtainBuilder(ComponentKeys.LUCKY_BOX_COMPONENT).setActionName(ComponentKeys.LUCKY_BOX_CLOSE).build()
                .call();

    }

    /**
     * Tarot
     */

    public static void initTarot(FragmentActivity activity) {
        CC.obtainBuilder(ComponentKeys.TAROT_COMPONENT).setContext(activity).setActionName(ComponentKeys.TAROT_INIT)
                .build()
                .call();
    }

    /**
     * Lottery
     */

    public static void toggleLottery(FragmentActivity activity) {
        // Unlike the other toggle methods, this one needs an activity and sends it as the request
        // context.
        CC.obtainBuilder(ComponentKeys.LOTTERY_COMPONENT).setContext(activity).setActionName(ComponentKeys.LOTTERY_TOGGLE).build()
                .call();
    }

    /**
     * Lucky Box
     */

    public static void clearLuckyBox() {
        CC.obtainBuilder(ComponentKeys.LUCKY_BOX_COMPONENT).setActionName(ComponentKeys.LUCKY_BOX_CLEAR).build()
                .call();
    }

    /**
     * Lottery
     */


    public static void initLottery(FragmentActivity activity) {
        CC.obtainBuilder(ComponentKeys.LOTTERY_COMPONENT).setContext(activity).setActionName(ComponentKeys.LOTTERY_INIT).build()
                .call();
    }

    public static void clearLottery() {
        CC.obtainBuilder(ComponentKeys.LOTTERY_COMPONENT).setActionName(ComponentKeys.LOTTERY_CLEAR).build()
                .call();
    }


    public static void callSingleChat(Context context, long uid, String name, long price) {
        // uid, name and price go under the three SINGLE_CHAT_ param keys, with uid and price boxed
        // as Long by addParam.
        CC.obtainBuilder(ComponentKeys.SINGLE_CHAT_COMPONENT).setContext(context).setActionName(ComponentKeys.SINGLE_CHAT_CALL)
                .addParam(ComponentKeys.SINGLE_CHAT_UID, uid).addParam(ComponentKeys.SINGLE_CHAT_NAME, name)
                .addParam(ComponentKeys.SINGLE_CHAT_PRICE, price)
                .build().call();
    }
}
