/*
 * Static front end for the user's login and profile fields, which are kept in a `UserInfoPrefBean`
 * obtained from `PreferenceManager2.getOrCreate`. Each getter or setter fetches that bean and
 * reads or writes one field. The setters only change the bean; `saveUserInfoPref` is the one
 * method here that calls `PreferenceManager2.save`. Login state is not stored separately and is
 * derived from the uid.
 */
package com.melnotia.maimai;

import com.melnotia.maimai.net.model.jce.ERegOrigin;
import com.melnotia.maimai.preference.PreferenceManager2;

public class UserInfoHelper {

    private static final String LOGIN_TAG = "MaiMaiLogin";
    /**
     * Public and reassignable by any caller; it starts as the `ERO_HUYA` constant.
     */
    public static ERegOrigin regOrigin = ERegOrigin.ERO_HUYA;

    public UserInfoHelper() {
    }

    /**
     * Resets the session fields and keeps the country code and the last phone number. The order
     * matters: `setUid2(0)` also sets the last uid to 0, and the `setLastUid2(-1)` that follows
     * overrides it. Afterwards `isLoggedIn` returns false.
     */
    public static void clear() {
        setUid2(0);
        setToken2("");
        setLoginCookie2("");
        setLoginCookieTime2(0);
        setMyOwnRoomId2(0);
        setLastUid2(-1);

    }

    public static void setCountryCode2(int countryCode) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setCountryCode(countryCode);
    }

    public static int getCountryCode2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getCountryCode();
    }

    public static String getLastPhoneNum2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getLastPhoneNum();
    }

    public static long getLastUid2() {
        UserInfoPrefBean bean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return bean.getLastUid();
    }

    public static void setLastUid2(long uid) {
        UserInfoPrefBean bean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        bean.setLastUid(uid);
    }

    public static String getLoginCookie2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getLoginCookie();
    }

    public static int getLoginCookieTime2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getLoginCookieTime();
    }

    public static String getToken2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getToken();
    }

    /**
     * A stored room id of 0 or less falls back to the uid and writes it back. Example: stored 0
     * with uid 123 saves and returns 123; when logged out, uid 0 is written and 0 is returned, so
     * later calls repeat the fallback.
     */
    public static long getMyOwnRoomId2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        long myOwnRoomId = userInfoPrefBean.getMyOwnRoomId();
        if (myOwnRoomId <= 0) {
            myOwnRoomId = getUid2();
            setMyOwnRoomId2(myOwnRoomId);
        }
        return myOwnRoomId;
    }

    public static int getTokenType2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getTokenType();
    }

    public static long getUid2() {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        return userInfoPrefBean.getUid();
    }

    /**
     * True only for a positive uid; `clear` sets the uid to 0, so this is false after logout.
     */
    public static boolean isLoggedIn() {
        return getUid2() > 0;
    }

    public static void setLastPhoneNum2(String lastPhoneNum) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setLastPhoneNum(lastPhoneNum);
    }

    public static void setLoginCookie2(String loginCookie) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setLoginCookie(loginCookie);
    }

    public static void setLoginCookieTime2(int loginCookieTime) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setLoginCookieTime(loginCookieTime);
    }

    public static void setMyOwnRoomId2(long myOwnRoomId) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setMyOwnRoomId(myOwnRoomId);
    }

    public static void setToken2(String token) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setToken(token);
    }

    /**
     * Also records the uid as the last uid, so to keep a different last uid, `setLastUid2` has to
     * be called after this, as `clear` does.
     */
    public static void setUid2(long uid) {
        UserInfoPrefBean userInfoPrefBean = PreferenceManager2.getOrCreate(UserInfoPrefBean.class);
        userInfoPrefBean.setUid(uid);
        userInfoPrefBean.setLastUid(uid);
    }

    /**
     * Hands the given bean to `PreferenceManager2.save`; the setters above never call this
     * themselves.
     */
    public static void saveUserInfoPref(UserInfoPrefBean userInfoPrefBean) {
        PreferenceManager2.save(userInfoPrefBean);
    }
}
