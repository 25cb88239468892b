package com.melnotia.maimai.utils;

/**
 * Result of a request: the model with its data version, or the error.
 */
public interface RequestCallback<T> {

    void onSuccess(int version, T model);

    void onError(Throwable e);
}
