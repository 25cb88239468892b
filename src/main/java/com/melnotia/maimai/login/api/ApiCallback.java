package com.melnotia.maimai.login.api;

import com.melnotia.maimai.base.HttpObserver;

/**
 * The observer of the login requests. It is HttpObserver: code 200 (or what isOk accepts) goes to
 * onSuccess, anything else and stream errors to onFailure, then onFinish.
 */
public abstract class ApiCallback<T> extends HttpObserver<T> {
}
