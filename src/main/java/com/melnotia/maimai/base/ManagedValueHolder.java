/*
 * Holds a value together with the subscriptions tied to it, keeping them in its own
 * CompositeDisposable field rather than the inherited one. addDisposable and disposeAll both use
 * that field, so clear cancels every subscription added here and then drops the value.
 */
package com.melnotia.maimai.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ManagedValueHolder<T> extends DisposableHolder {

    private CompositeDisposable mCompositeDisposable;
    public T mValue;

    public ManagedValueHolder(T value) {
        this.mValue = value;
    }

    @Override public void clear() {
        disposeAll();
        mValue = null;
    }

    @Override
    public void disposeAll() {
        // Skipped when there is nothing to dispose; the next addDisposable after disposal makes a
        // new composite.
        if(mCompositeDisposable != null && !mCompositeDisposable.isDisposed()){
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void addDisposable(Disposable pDisposable) {
        if(mCompositeDisposable == null || mCompositeDisposable.isDisposed()){
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(pDisposable);
    }
}
