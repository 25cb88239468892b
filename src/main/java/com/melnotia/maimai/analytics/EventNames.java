/*
 * Holds the string names of analytics events. The value, not the constant name, is what gets sent,
 * so renaming a constant is harmless but editing a value changes the event recorded. Many names
 * come in pairs where one is the other with "First" in front, which matches the prefix that
 * FirstTimeTracker.trackFirstEvent adds.
 */
package com.melnotia.maimai.analytics;

public class EventNames {

    public static final String SHOW_FAMILY = "Show_Family";
    public static final String SHOW_INVITATION = "Show_Invitation";
    /**
     * The value is spelled differently from the constant name, and code using the constant sends
     * this exact value.
     */
    public static final String SHOW_ARISTOCRACY = "Show_Aristocary";
    public static final String SHOW_COUPLE = "Show_Couple";
    public static final String SHOW_RECHARGE = "Show_Recharge";
    public static final String SHOW_LEVEL = "Show_Level";
    public static final String SHOW_EXCHANGE = "Show_Exchange";
    public static final String SHOW_HOST_CENTER = "Show_HostCenter";
    public static final String SHOW_PARTY = "Show_Party";
    public static final String CLICK_DREAMVOICE = "Click_Dreamvoice";
    public static final String CLICK_LUCKY_WHEEL = "Click_Luckywheel";
    public static final String CLICK_TAROT = "Click_Tarot";
    public static final String CLICK_PK = "Click_Pk";

    /**
     * Only the first-time forms of these masking clicks are defined here.
     */
    public static final String FIRST_CLICK_MASKING_OK = "FirstClick_MaskingOK";
    public static final String FIRST_CLICK_MASKING = "FirstClick_Masking";
    public static final String ENTER_ROOM_START_1 = "EnterRoom_Start1";

    public static final String SHARE_ROOM_CLICK = "share_room_click";
    public static final String SHARE_ROOM_CLICK_SUCCESS = "share_room_click_success";

    /**
     * This and FIRST_SHOW_PROFILE_PAGE are both first-time profile page names with different
     * values, so they count as separate events.
     */
    public static final String USER_FIRST_SHOW_PROFILE_PAGE = "UserFirstShow_Profilepage";

    //========================================= 登录相关数据统计
    public static final String USER_FIRST_LOGIN = "UserFirstLogin";
    /**
     * These variants add the login method after UserFirstLogin, while the later group puts the
     * method first.
     */
    public static final String USER_FIRST_LOGIN_PHONE = "UserFirstLoginPhone";
    public static final String USER_FIRST_LOGIN_GOOGLE = "UserFirstLoginGoogle";
    public static final String USER_FIRST_LOGIN_FB = "UserFirstLoginFB";
    public static final String USER_FIRST_LOGIN_SNAPCHAT = "UserFirstLoginSnapChat";
    public static final String USER_FIRST_LOGIN_FINISH = "UserFirstLoginFinish";

    public static final String FIRST_SHOW_LOGIN_PAGE = "FirstShow_Loginpage";
    public static final String SHOW_LOGIN_PAGE = "Show_Loginpage";

    /**
     * Example: trackFirstEvent(CLICK_FACEBOOK) builds "First" + "Click_Facebook" =
     * "FirstClick_Facebook", equal to FIRST_CLICK_FACEBOOK; the Google, Mobile and Snapchat pairs
     * below and the login page pair above work the same way.
     */
    public static final String FIRST_CLICK_FACEBOOK = "FirstClick_Facebook";
    public static final String CLICK_FACEBOOK = "Click_Facebook";

    public static final String FIRST_CLICK_GOOGLE = "FirstClick_Google";
    public static final String CLICK_GOOGLE = "Click_Google";

    public static final String FIRST_CLICK_MOBILE = "FirstClick_Mobile";
    public static final String CLICK_MOBILE = "Click_Mobile";

    public static final String FIRST_CLICK_SNAPCHAT = "FirstClick_Snapchat";
    public static final String CLICK_SNAPCHAT = "Click_Snapchat";

    //========================================= 登录相关数据统计
    public static final String FIRST_LOGIN = "FirstLogin";
    /**
     * trackFirstEvent(MOBILE_LOGIN) would produce "FirstMobileLogin", not this value, because the
     * prefix goes in front and these names put First in the middle.
     */
    public static final String MOBILE_FIRST_LOGIN = "MobileFirstLogin";
    public static final String GOOGLE_FIRST_LOGIN = "GoogleFirstLogin";
    public static final String FACEBOOK_FIRST_LOGIN = "FacebookFirstLogin";
    public static final String SNAPCHAT_FIRST_LOGIN = "SnapchatFirstLogin";

    /**
     * trackFirstEvent(LOGIN) yields "FirstLogin", which matches FIRST_LOGIN.
     */
    public static final String LOGIN = "Login";
    public static final String MOBILE_LOGIN = "MobileLogin";
    public static final String GOOGLE_LOGIN = "GoogleLogin";
    public static final String FACEBOOK_LOGIN = "FacebookLogin";
    public static final String SNAPCHAT_LOGIN = "SnapchatLogin";

    public static final String FIRST_SHOW_PROFILE_PAGE = "FirstShow_Profilepage";

    public static final String HOME_PAGE = "HomePage";

    public static final String SHOW_FIRST_PAGE = "Show_Firstpage";

    public static final String SHOW_TASK = "Show_Task";
    public static final String SHOW_STORE = "Show_Store";
    public static final String SHOW_TAROT = "Show_Tarot";
}
