package com.melnotia.maimai.utils;

/**
 * Reports a result code together with a value (e.g. 1000 success, -1000 failure, and the call).
 */
public interface ResultCallback<A, B> {

    void onResult(A code, B value);
}
