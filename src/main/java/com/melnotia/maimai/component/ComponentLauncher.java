package com.melnotia.maimai.component;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import d.d.b.a.a.c_2;

/**
 * Static helpers that each build one call by component name and action name. Both names come from
 * ComponentKeys and must match exactly what the target handler compares.
 */
public class ComponentLauncher {
    /**
     * Login
     */

    public static void goLogin(Context context) {
        // AppLauncher.goLogin builds this same call.
        c_2.e(ComponentKeys.LOGIN_COMPONENT).b(ComponentKeys.LOGIN_GO_LOGIN).a(context).a()
                .b();
    }

    public static void fetchLoginUser(Context context) {
        c_2.e(ComponentKeys.LOGIN_COMPONENT).b(ComponentKeys.LOGIN_GET_USER).a(context).a()
                .b();
    }

    public static void logoutLogin(Context context) {
        c_2.e(ComponentKeys.LOGIN_COMPONENT).b(ComponentKeys.LOGIN_LOGOUT).a(context).a()
                .b();
    }


    /**
     * PK
     */

    public static void onPkBoxResultStart(Context context) {
        c_2.e(ComponentKeys.PK_COMPONENT).b(ComponentKeys.PK_BOX_RESULT_ON_START).a(context).a()
                .b();
    }

    public static void onPkBoxResultStop(Context context) {
        c_2.e(ComponentKeys.PK_COMPONENT).b(ComponentKeys.PK_BOX_RESULT_ON_STOP).a(context).a()
                .b();
    }

    public static void openPkSquare(Context context) {
        c_2.e(ComponentKeys.PK_COMPONENT).b(ComponentKeys.PK_OPEN_PK_SQUARE).a(context).a()
                .b();
    }


    /**
     * Roulette
     */

    public static void closeRoulette() {
        c_2.e(ComponentKeys.ROULETTE_COMPONENT).b(ComponentKeys.ROULETTE_CLOSE).a()
                .b();
    }

    /**
     * Tarot
     */

    public static void closeTarot() {
        c_2.e(ComponentKeys.TAROT_COMPONENT).b(ComponentKeys.TAROT_CLOSE).a()
                .b();
    }

    /**
     * Login
     */

    public static void initLogin() {
        // Initialising login always initialises single chat as well, after the login init call.
        c_2.e(ComponentKeys.LOGIN_COMPONENT).b(ComponentKeys.LOGIN_INIT).a()
                .b();
        initSingleChat();
    }

    /**
     * SingleChat
     */

    public static void initSingleChat() {
        // This is also reached through initLogin, so it can run more than once.
        c_2.e(ComponentKeys.SINGLE_CHAT_COMPONENT).b(ComponentKeys.SINGLE_CHAT_INIT).a()
                .b();
    }

    public static void closeSingleChat() {
        c_2.e(ComponentKeys.SINGLE_CHAT_COMPONENT).b(ComponentKeys.SINGLE_CHAT_CLOSE).a()
                .b();
    }

    /**
     * The answer is read from the call's result under SINGLE_CHAT_IS_CHATTING, with false passed
     * as the second argument.
     */
    public static boolean isSingleChatting() {
        return c_2.e(ComponentKeys.SINGLE_CHAT_COMPONENT).b(ComponentKeys.SINGLE_CHAT_CHATTING).a()
                .b().b(ComponentKeys.SINGLE_CHAT_IS_CHATTING, false).booleanValue();
    }

    /**
     * Lucky Box
     */

    public static void toggleLuckyBox() {
        c_2.e(ComponentKeys.LUCKY_BOX_COMPONENT).b(ComponentKeys.LUCKY_BOX_TOGGLE).a()
                .b();
    }


    /**
     * Roulette
     */

    public static void toggleRoulette() {
        c_2.e(ComponentKeys.ROULETTE_COMPONENT).b(ComponentKeys.ROULETTE_TOGGLE).a()
                .b();
    }

    /**
     * Tarot
     */

    public static void toggleTarot() {
        c_2.e(ComponentKeys.TAROT_COMPONENT).b(ComponentKeys.TAROT_TOGGLE).a()
                .b();
    }

    /**
     * Lucky Box
     */

    public static void initLuckyBox(FragmentActivity activity, boolean getInfo) {
        // The init helpers for lucky box, roulette, tarot and lottery pass a FragmentActivity.
        // Their close and clear helpers pass no context.
        c_2.e(ComponentKeys.LUCKY_BOX_COMPONENT).a(activity).b(ComponentKeys.LUCKY_BOX_INIT)
                .a(ComponentKeys.LUCKY_BOX_INIT_KEY_GET_INFO, getInfo).a()
                .b();
    }


    /**
     * Roulette
     */

    public static void initRoulette(FragmentActivity activity) {
        c_2.e(ComponentKeys.ROULETTE_COMPONENT).a(activity).b(ComponentKeys.ROULETTE_INIT).a()
                .b();
    }

    public static void clearRoulette() {
        c_2.e(ComponentKeys.ROULETTE_COMPONENT).b(ComponentKeys.ROULETTE_CLEAR).a()
                .b();
    }

    /**
     * Tarot
     */


    public static void clearTarot() {
        c_2.e(ComponentKeys.TAROT_COMPONENT).b(ComponentKeys.TAROT_CLEAR).a()
                .b();
    }


    /**
     * Lottery
     */

    public static void closeLottery() {
        c_2.e(ComponentKeys.LOTTERY_COMPONENT).b(ComponentKeys.LOTTERY_CLOSE).a()
                .b();

    }

    /**
     * Lucky Box
     */

    public static void closeLuckyBox() {
        c_2.e(ComponentKeys.LUCKY_BOX_COMPONENT).b(ComponentKeys.LUCKY_BOX_CLOSE).a()
                .b();

    }

    /**
     * Tarot
     */

    public static void initTarot(FragmentActivity activity) {
        c_2.e(ComponentKeys.TAROT_COMPONENT).a(activity).b(ComponentKeys.TAROT_INIT)
                .a()
                .b();
    }

    /**
     * Lottery
     */

    public static void toggleLottery(FragmentActivity activity) {
        // Unlike the other toggle helpers, this one passes an activity.
        c_2.e(ComponentKeys.LOTTERY_COMPONENT).a(activity).b(ComponentKeys.LOTTERY_TOGGLE).a()
                .b();
    }

    /**
     * Lucky Box
     */

    public static void clearLuckyBox() {
        c_2.e(ComponentKeys.LUCKY_BOX_COMPONENT).b(ComponentKeys.LUCKY_BOX_CLEAR).a()
                .b();
    }

    /**
     * Lottery
     */


    public static void initLottery(FragmentActivity activity) {
        c_2.e(ComponentKeys.LOTTERY_COMPONENT).a(activity).b(ComponentKeys.LOTTERY_INIT).a()
                .b();
    }

    public static void clearLottery() {
        c_2.e(ComponentKeys.LOTTERY_COMPONENT).b(ComponentKeys.LOTTERY_CLEAR).a()
                .b();
    }


    public static void callSingleChat(Context context, long uid, String name, long price) {
        // The argument keys must match what the single chat component reads. uid and price are
        // sent as long and name as a String.
        c_2.e(ComponentKeys.SINGLE_CHAT_COMPONENT).a(context).b(ComponentKeys.SINGLE_CHAT_CALL)
                .a(ComponentKeys.SINGLE_CHAT_UID, uid).a(ComponentKeys.SINGLE_CHAT_NAME, name)
                .a(ComponentKeys.SINGLE_CHAT_PRICE, price)
                .a().b();
    }
}
