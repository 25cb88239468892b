/*
 * Serializable reply to an SMS code request, holding the needCaptcha flag and a sessionId. Both
 * are set through setters or deserialization and are printed by toString.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class SendSmsCodeBean implements Serializable{

    /**
     * needCaptcha : true
     */

    private boolean needCaptcha;
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public boolean isNeedCaptcha() {
        return needCaptcha;
    }

    public void setNeedCaptcha(boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "SendSmsCodeBean{" +
                "needCaptcha=" + needCaptcha +
                ", sessionId='" + sessionId + '\'' +
                '}';
    }
}
