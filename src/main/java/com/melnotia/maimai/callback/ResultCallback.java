package com.melnotia.maimai.callback;

/**
 * Result of a request that may be answered from a cache: the value and whether it came from
 * the cache, or the error.
 */
public interface ResultCallback<T> {

    void onResult(T result, boolean isFromCache);

    void onError(Throwable error);
}
