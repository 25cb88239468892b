package com.melnotia.maimai;

/**
 * The stored login data of the current account. UserInfoHelper reads and writes it through
 * PreferenceManager2.getOrCreate, which hands out UserInfoPrefBeanPreference; that subclass
 * overrides every accessor to go through the store, so these fields are only its fallbacks.
 */
public class UserInfoPrefBean {
    private long uid;
    private String token;
    private int tokenType;
    private int countryCode;
    private String lastPhoneNum;
    private long lastUid;
    private String loginCookie;
    private int loginCookieTime;
    private long myOwnRoomId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getLastPhoneNum() {
        return lastPhoneNum;
    }

    public void setLastPhoneNum(String lastPhoneNum) {
        this.lastPhoneNum = lastPhoneNum;
    }

    public long getLastUid() {
        return lastUid;
    }

    public void setLastUid(long lastUid) {
        this.lastUid = lastUid;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public int getLoginCookieTime() {
        return loginCookieTime;
    }

    public void setLoginCookieTime(int loginCookieTime) {
        this.loginCookieTime = loginCookieTime;
    }

    public long getMyOwnRoomId() {
        return myOwnRoomId;
    }

    public void setMyOwnRoomId(long myOwnRoomId) {
        this.myOwnRoomId = myOwnRoomId;
    }
}
