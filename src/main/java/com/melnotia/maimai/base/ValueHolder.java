/*
 * Holds a value alongside the inherited disposable collection; clear disposes that collection's
 * subscriptions and then drops the value.
 */
package com.melnotia.maimai.base;

public class ValueHolder<T> extends DisposableHolder {
    protected T mValue;

    public ValueHolder(T value) {
        this.mValue = value;
    }

    @Override
    public void clear() {
        super.clear();
        disposeAll();
        this.mValue = null;
    }
}
