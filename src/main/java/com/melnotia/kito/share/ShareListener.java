package com.melnotia.kito.share;

/**
 * The outcome of a share. onError may get null when the target app gave no reason.
 */
public interface ShareListener {

    void onSuccess();

    void onCancel();

    void onError(Exception e);
}
