package com.melnotia.maimai.login.event;

/**
 * Posted on EventBus when a login finishes. LoginBaseActivity closes its screen on status 1.
 */
public class LoginEvent {
    public final int status;

    public LoginEvent(int status) {
        this.status = status;
    }
}
