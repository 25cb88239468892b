/*
 * Adapts an RxJava observer to HTTP results. Each emitted value is sorted into onSuccess or
 * onFailure with a BaseException, and onFinish follows every onNext and onError. Subclasses
 * therefore get one outcome callback plus one onFinish per emission or error.
 */
package com.melnotia.maimai.base;

import com.melnotia.maimai.net.http.HttpResponse;

public abstract class HttpObserver<T> extends io.reactivex.observers.DisposableObserver<T> {

    @Override
    public void onStart() {
    }

    @Override
    public final void onNext(@io.reactivex.annotations.NonNull T t) {
        if(t == null) {
            // A null value is reported as failure code -1005 rather than thrown.
            onFailure(new BaseException(-1005));
        }
        else if ( t instanceof HttpResponse) {

            // For example, code 200 goes to onSuccess, while 404 becomes a BaseException carrying
            // 404 and the response's message; override isOk to accept other codes.
            if(isOk(((HttpResponse) t).code)) {
                onSuccess(t);
            }
            else {
                onFailure(new BaseException(((HttpResponse) t).code, ((HttpResponse) t).message));
            }

        } else {
            // Any value that is not an HttpResponse is treated as a failure with code -1.
            onFailure(new BaseException(-1, "System Error"));
        }

        onFinish();
    }

    public boolean isOk(int code) {
        return code == 200;
    }

    @Override
    public final void onError(@io.reactivex.annotations.NonNull Throwable e) {

        onFailure(BaseException.buildException(e));
        onFinish();
    }

    /**
     * Does nothing, so a stream that completes without emitting gets no onFinish.
     */
    @Override
    public final void onComplete() {

    }

    public void onFinish() {
    }

    protected abstract void onSuccess(T t);

    protected abstract void onFailure(BaseException exception);
}
