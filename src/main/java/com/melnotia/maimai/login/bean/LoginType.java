/*
 * Holds int codes for login and account actions as constants, plus one login attempt's type,
 * openId, accessToken and nickName. SetUserActivity compares its "from" extra with PHONE,
 * Facebook, Google and SnapChat only.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginType implements Serializable{
    public static final int PasswordLogin = 1;
    public static final int PasswordRegister = 2;
    public static final int PasswrodReset = 3;
    public static final int SMSLogin = 4;
    public static final int PHONE = 10;
    public static final int Facebook = 11;
    public static final int Twitter = 12;
    public static final int Google = 13;//google登陆
    public static final int SnapChat = 14;//snapchat登陆

    public int type;
    public String openId;
    public String accessToken;
    public String nickName;
}
