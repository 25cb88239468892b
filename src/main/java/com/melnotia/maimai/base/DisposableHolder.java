/*
 * Collects RxJava subscriptions in one CompositeDisposable so they can be cancelled together; the
 * composite is made on the first add and made again after disposal.
 */
package com.melnotia.maimai.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableHolder {

    private CompositeDisposable mDisposables;

    public void addDisposable(Disposable pDisposable) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // needed for subscriptions added after disposeAll.
        if (mDisposables == null || mDisposables.isDisposed()) {
            mDisposables = new CompositeDisposable();
        }
        mDisposables.add(pDisposable);
    }

    public void disposeAll() {
        if (mDisposables != null) {
            mDisposables.dispose();
        }
    }

    /**
     * Has no body here; the value holders override it to release what they hold.
     */
    public void clear() {
    }
}
