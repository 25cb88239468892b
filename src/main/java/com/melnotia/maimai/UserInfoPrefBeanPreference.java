/*
 * Keeps a UserInfoPrefBean's account values (uid, token, login cookie and more) in a key-value
 * preference store by overriding the bean's getters and setters, so they outlive the process.
 * Class initialization registers the single instance with PreferenceManager2 under the base class.
 * Each getter passes the inherited value as its default, so a key that was never written reads as
 * the bean's own field. The setters write only the store and leave the inherited fields as they
 * are. saveClass copies a whole bean into the store through those setters.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.common.storage.preference.PreferenceStore;
import com.melnotia.maimai.preference.ClassSaver;
import com.melnotia.maimai.preference.PreferenceManager2;

/**
 * Every value lives in the "UserInfoPreference" store under a key equal to its field name.
 * PreferenceManager2.getOrCreate finds this class by name and its static block registers it.
 */
public final class UserInfoPrefBeanPreference extends UserInfoPrefBean implements ClassSaver {
    static {
        // Registration keys on the base class, so a lookup for UserInfoPrefBean yields this
        // store-backed instance.
        PreferenceManager2.register(UserInfoPrefBean.class, get());
    }

    /**
     * Keep this without an initializer; "= null" would run after the static block and clear the
     * registered instance.
     */
    private static UserInfoPrefBeanPreference sPreference;

    /**
     * Only get() can make an instance.
     */
    private UserInfoPrefBeanPreference() {
    }

    public static UserInfoPrefBeanPreference get() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each making one.
        if (sPreference == null) {
            synchronized (UserInfoPrefBeanPreference.class) {
                if (sPreference == null) {
                    sPreference = new UserInfoPrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public long getUid() {
        // With no stored uid yet, the inherited field's value comes back, as for every getter
        // here.
        return (long) PreferenceStore.get("UserInfoPreference", "uid", super.getUid());
    }

    @Override
    public void setUid(long uid) {
        // The inherited uid field keeps its old value, which getUid still uses as its fallback.
        PreferenceStore.put("UserInfoPreference", "uid", uid);
    }

    @Override
    public String getToken() {
        return (String) PreferenceStore.get("UserInfoPreference", "token", super.getToken());
    }

    @Override
    public void setToken(String token) {
        PreferenceStore.put("UserInfoPreference", "token", token);
    }

    @Override
    public int getTokenType() {
        // This class never writes a tokenType key, neither through a setter nor in saveClass.
        return (int) PreferenceStore.get("UserInfoPreference", "tokenType", super.getTokenType());
    }

    @Override
    public int getCountryCode() {
        return (int) PreferenceStore.get("UserInfoPreference", "countryCode", super.getCountryCode());
    }

    @Override
    public void setCountryCode(int countryCode) {
        PreferenceStore.put("UserInfoPreference", "countryCode", countryCode);
    }

    @Override
    public String getLastPhoneNum() {
        return (String) PreferenceStore.get("UserInfoPreference", "lastPhoneNum", super.getLastPhoneNum());
    }

    @Override
    public void setLastPhoneNum(String lastPhoneNum) {
        PreferenceStore.put("UserInfoPreference", "lastPhoneNum", lastPhoneNum);
    }

    @Override
    public long getLastUid() {
        return (long) PreferenceStore.get("UserInfoPreference", "lastUid", super.getLastUid());
    }

    @Override
    public void setLastUid(long lastUid) {
        PreferenceStore.put("UserInfoPreference", "lastUid", lastUid);
    }

    @Override
    public String getLoginCookie() {
        return (String) PreferenceStore.get("UserInfoPreference", "loginCookie", super.getLoginCookie());
    }

    @Override
    public void setLoginCookie(String loginCookie) {
        PreferenceStore.put("UserInfoPreference", "loginCookie", loginCookie);
    }

    @Override
    public int getLoginCookieTime() {
        return (int) PreferenceStore.get("UserInfoPreference", "loginCookieTime", super.getLoginCookieTime());
    }

    @Override
    public void setLoginCookieTime(int loginCookieTime) {
        PreferenceStore.put("UserInfoPreference", "loginCookieTime", loginCookieTime);
    }

    @Override
    public long getMyOwnRoomId() {
        return (long) PreferenceStore.get("UserInfoPreference", "myOwnRoomId", super.getMyOwnRoomId());
    }

    @Override
    public void setMyOwnRoomId(long myOwnRoomId) {
        PreferenceStore.put("UserInfoPreference", "myOwnRoomId", myOwnRoomId);
    }

    @Override
    public <T> void saveClass(T ins) {
        // A null argument also returns here, since instanceof is false for null.
        if (!(ins instanceof UserInfoPrefBean)) {
            return;
        }
        UserInfoPrefBean bean = (UserInfoPrefBean) ins;
        // Each value is its own put, in this order; if the argument is this instance, each getter
        // reads the store and the same value is written back.
        setUid(bean.getUid());
        setToken(bean.getToken());
        setCountryCode(bean.getCountryCode());
        setLastPhoneNum(bean.getLastPhoneNum());
        setLastUid(bean.getLastUid());
        setLoginCookie(bean.getLoginCookie());
        setLoginCookieTime(bean.getLoginCookieTime());
        setMyOwnRoomId(bean.getMyOwnRoomId());
    }
}
