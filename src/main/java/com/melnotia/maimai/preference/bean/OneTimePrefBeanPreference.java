/*
 * Persistent subclass of OneTimePrefBean: each overridden getter reads a same-named key from the
 * "OneTimePreference" store, and each setter writes it there, so the inherited fields are never
 * changed through this object. Loading the class registers its singleton with PreferenceManager2
 * under OneTimePrefBean.class, and saveClass copies a plain bean's seven flags into storage in one
 * pass.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.preference.ClassSaver;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.common.storage.preference.PreferenceStore;

public final class OneTimePrefBeanPreference extends OneTimePrefBean implements ClassSaver {
    static {
        // Runs when this class is first initialized; get() builds the singleton so that
        // PreferenceManager2 maps OneTimePrefBean.class to this saver.
        PreferenceManager2.register(OneTimePrefBean.class, get());
    }

    private static OneTimePrefBeanPreference sPreference;

    private OneTimePrefBeanPreference() {
    }

    /**
     * Lazily creates the single instance, locking on the class so two first callers cannot each
     * construct one.
     */
    public static OneTimePrefBeanPreference get() {
        if (sPreference == null) {
            synchronized (OneTimePrefBeanPreference.class) {
                if (sPreference == null) {
                    sPreference = new OneTimePrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public boolean isClickFacebook() {
        // The inherited field, always false because no code here assigns it, is the default when
        // the key is absent; the stored value is cast to boolean.
        return (boolean) PreferenceStore.get("OneTimePreference", "clickFacebook", super.isClickFacebook());
    }

    @Override
    public boolean isClickGoogle() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickGoogle", super.isClickGoogle());
    }

    @Override
    public boolean isClickMobile() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickMobile", super.isClickMobile());
    }

    @Override
    public boolean isClickSnapchat() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickSnapchat", super.isClickSnapchat());
    }

    @Override
    public boolean isLogin() {
        return (boolean) PreferenceStore.get("OneTimePreference", "login", super.isLogin());
    }

    @Override
    public boolean isShowLoginPage() {
        return (boolean) PreferenceStore.get("OneTimePreference", "showLoginPage", super.isShowLoginPage());
    }

    @Override
    public boolean isShowProfilePage() {
        return (boolean) PreferenceStore.get("OneTimePreference", "showProfilePage", super.isShowProfilePage());
    }

    @Override
    public void setClickFacebook(boolean clickFacebook) {
        // Writes straight to the store; later reads through the getters see the value, but the
        // inherited field stays unchanged.
        PreferenceStore.put("OneTimePreference", "clickFacebook", clickFacebook);
    }

    @Override
    public void setClickGoogle(boolean clickGoogle) {
        PreferenceStore.put("OneTimePreference", "clickGoogle", clickGoogle);
    }

    @Override
    public void setClickMobile(boolean clickMobile) {
        PreferenceStore.put("OneTimePreference", "clickMobile", clickMobile);
    }

    @Override
    public void setClickSnapchat(boolean clickSnapchat) {
        PreferenceStore.put("OneTimePreference", "clickSnapchat", clickSnapchat);
    }

    @Override
    public void setLogin(boolean login) {
        PreferenceStore.put("OneTimePreference", "login", login);
    }

    @Override
    public void setShowLoginPage(boolean showLoginPage) {
        PreferenceStore.put("OneTimePreference", "showLoginPage", showLoginPage);
    }

    @Override
    public void setShowProfilePage(boolean showProfilePage) {
        PreferenceStore.put("OneTimePreference", "showProfilePage", showProfilePage);
    }

    @Override
    public <T> void saveClass(T ins) {
        if (!(ins instanceof OneTimePrefBean)) {
            return;
        }
        OneTimePrefBean oneTimePrefBean = (OneTimePrefBean) ins;
        setClickMobile(oneTimePrefBean.isClickMobile());
        setClickFacebook(oneTimePrefBean.isClickFacebook());
        setLogin(oneTimePrefBean.isLogin());
        setClickSnapchat(oneTimePrefBean.isClickSnapchat());
        setShowLoginPage(oneTimePrefBean.isShowLoginPage());
        setShowProfilePage(oneTimePrefBean.isShowProfilePage());
        setClickGoogle(oneTimePrefBean.isClickGoogle());
    }
}
