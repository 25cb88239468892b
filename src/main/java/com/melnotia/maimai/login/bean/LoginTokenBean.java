/*
 * Serializable holder for a login token string with its issueTime, timeout and uid. It is set
 * through setters or deserialization and is nested in LoginResultBean.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginTokenBean implements Serializable{
    String token;
    long issueTime;
    /**
     * timeout is an int while issueTime is a long; the bean does no checking or conversion between
     * them.
     */
    int timeout;
    long uid;

    public long getIssueTime() {
        return issueTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public void setIssueTime(long issueTime) {
        this.issueTime = issueTime;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "LoginTokenBean{" +
                "token='" + token + '\'' +
                ", issueTime=" + issueTime +
                ", timeout=" + timeout +
                ", uid=" + uid +
                '}';
    }
}
