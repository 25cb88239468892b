package com.melnotia.maimai.net.http;

import com.melnotia.maimai.UserInfoHelper;

/**
 * The session parameter every request carries. The server knows the session by the token it
 * handed out at login; the same value is the "mm-token" cookie of the H5 pages (CookieHelper),
 * and OkHttps sends it as that cookie on every API and websocket request.
 */
public class RequestUtil {

    public static final String TOKEN_COOKIE = "mm-token";
    public static final String LANG_COOKIE = "mm-lang";

    /**
     * The stored login token, or "" when nobody is logged in.
     */
    public static String commonParam() {
        String token = UserInfoHelper.getToken2();
        return token == null ? "" : token;
    }
}
