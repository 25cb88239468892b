/*
 * Holds a TimbreCallback through a weak reference, so keeping this object alive doesn't keep the
 * callback alive. getCallback returns null once the callback has been collected.
 */
package com.melnotia.maimai.utils.weakref;

import java.lang.ref.WeakReference;

import com.melnotia.maimai.utils.callback.TimbreCallback;

/**
 * MaiMai
 *
 * @description: 持有 TimbreCallback 的弱引用
 */

public class WeakCallbackHolder {

    private WeakReference<TimbreCallback> callbackRef;


    public WeakCallbackHolder(TimbreCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }


    public TimbreCallback getCallback() {
        if (callbackRef == null) {
            return null;
        }
        if (callbackRef.get() == null) {
            return null;
        }
        return callbackRef.get();
    }


}
