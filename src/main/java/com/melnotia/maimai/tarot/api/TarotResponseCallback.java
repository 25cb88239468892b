package com.melnotia.maimai.tarot.api;

import com.melnotia.maimai.base.HttpObserver;

/**
 * Observer of the tarot requests: code 200 reaches onSuccess, anything else onFailure.
 */
public abstract class TarotResponseCallback<T> extends HttpObserver<T> {
}
