package com.melnotia.maimai.roulette.api;

import com.melnotia.maimai.base.HttpObserver;

/**
 * Observer of the roulette requests. Besides 200, the answers 10008 (not enough tickets, with the
 * game info) and 10009 (not enough gold) reach onSuccess, where the callers handle them.
 */
public abstract class RouletteCallback<T> extends HttpObserver<T> {

    public static final int CODE_NOT_ENOUGH_TICKETS = 10008;
    public static final int CODE_NOT_ENOUGH_GOLD = 10009;

    @Override
    public boolean isOk(int code) {
        return super.isOk(code) || code == CODE_NOT_ENOUGH_TICKETS || code == CODE_NOT_ENOUGH_GOLD;
    }
}
