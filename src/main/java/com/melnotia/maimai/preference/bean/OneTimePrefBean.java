/*
 * Plain bean of seven boolean flags, all false by default. OneTimePrefBeanPreference overrides
 * every accessor to keep the flags in a preference store, so these fields only supply its fallback
 * defaults and the values its saveClass copies.
 */
package com.melnotia.maimai.preference.bean;

public class OneTimePrefBean {
    private boolean clickMobile;
    private boolean clickFacebook;
    private boolean login;
    private boolean clickSnapchat;
    private boolean showLoginPage;
    private boolean showProfilePage;
    private boolean clickGoogle;

    public boolean isClickFacebook() {
        return clickFacebook;
    }

    public boolean isClickGoogle() {
        return clickGoogle;
    }

    public boolean isClickMobile() {
        return clickMobile;
    }

    public boolean isClickSnapchat() {
        return clickSnapchat;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isShowLoginPage() {
        return showLoginPage;
    }

    public boolean isShowProfilePage() {
        return showProfilePage;
    }

    /**
     * The setters here change only this instance; to persist a changed plain bean, pass it to a
     * ClassSaver such as OneTimePrefBeanPreference.saveClass.
     */
    public void setClickFacebook(boolean clickFacebook) {
        this.clickFacebook = clickFacebook;
    }

    public void setClickGoogle(boolean clickGoogle) {
        this.clickGoogle = clickGoogle;
    }

    public void setClickMobile(boolean clickMobile) {
        this.clickMobile = clickMobile;
    }

    public void setClickSnapchat(boolean clickSnapchat) {
        this.clickSnapchat = clickSnapchat;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setShowLoginPage(boolean showLoginPage) {
        this.showLoginPage = showLoginPage;
    }

    public void setShowProfilePage(boolean showProfilePage) {
        this.showProfilePage = showProfilePage;
    }
}
