package com.melnotia.maimai.utils;

/**
 * A two-value callback, e.g. a popup reporting which item was tapped and its view.
 */
public interface Callback<A, B> {

    void onCallback(A a, B b);
}
