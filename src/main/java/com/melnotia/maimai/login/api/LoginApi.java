/*
 * Static entry points for the login requests. Each public method copies its arguments into a JSON
 * body map where the request takes one, calls the matching Service method, and passes the result
 * through io(). Service is obtained from a single Manager. The Manager is built on first use from
 * ServerConfig.UrlConstants.apiUrl, and later calls reuse it. A number is checked with checkPhone,
 * then sendSmsCode and verifySmsCode yield the session id that registerPassword or resetPassword
 * need. updateUserInfo sends the first profile of a new user.
 */
package com.melnotia.maimai.login.api;

import com.melnotia.maimai.ServerConfig;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The sign-in and sign-up requests of the login screens, on the app's API host like ApiService.
 * Each Observable sends on the io scheduler and delivers on the main thread. Phone numbers go with
 * their calling code (966 for +966).
 */
public final class LoginApi {

    /**
     * Never instantiated; every member is static.
     */
    private LoginApi() {
    }

    /**
     * The paths start with "/". Retrofit therefore resolves them from the host of the base URL,
     * and any path part of apiUrl is dropped.
     */
    interface Service {
        /**
         * A third-party sign-in: the LoginType (type 11 Facebook, 13 Google, 14 Snapchat) with its
         * openId, accessToken and nickName.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/login/third")
        Observable<HttpResponse<LoginResultBean>> loginWithType(@Body LoginType loginType);

        /**
         * data: 1 the number has a password, -1 a new number, 2 a number without a password.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @GET("/user/phone/check")
        Observable<HttpResponse<Integer>> checkPhone(@Query("callingCode") int callingCode, @Query("phone") String phone);

        /**
         * Body {phone, callingCode, captcha}. data.needCaptcha asks for the image code of
         * /api/captcha?sessionId=data.sessionId first.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/sms/send")
        Observable<HttpResponse<SendSmsCodeBean>> sendSmsCode(@Body Map<String, Object> body);

        /**
         * Body {callingCode, phone, code}. data is the session id that registerPassword and
         * resetPassword take.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/sms/verify")
        Observable<HttpResponse<String>> verifySmsCode(@Body Map<String, Object> body);

        /**
         * Body {phone, code, callingCode}.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/login/sms")
        Observable<HttpResponse<LoginResultBean>> loginWithCode(@Body Map<String, Object> body);

        /**
         * Body {callingCode, phone, password}.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/login/password")
        Observable<HttpResponse<LoginTokenBean>> loginWithPassword(@Body Map<String, Object> body);

        /**
         * Body {sessionId, password}: creates the account of the verified number.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/password/register")
        Observable<HttpResponse<LoginTokenBean>> registerPassword(@Body Map<String, Object> body);

        /**
         * Body {sessionId, password}: sets a new password for the verified number.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/password/reset")
        Observable<HttpResponse<LoginTokenBean>> resetPassword(@Body Map<String, Object> body);

        /**
         * Body {invitationCode, userInfo}: the new user's first profile.
         */
        @Headers("Accept:application/json;charset=UTF-8")
        @POST("/user/info/init")
        Observable<HttpResponse<LoginSetUserRsp>> updateUserInfo(@Body Map<String, Object> body);
    }

    private static final class Manager extends BaseRetrofitManager<Service> {
        /**
         * volatile so that the double-checked lock in get() never hands out a Manager that another
         * thread has only half built.
         */
        private static volatile Manager instance;

        Manager(String baseUrl) {
            super(baseUrl);
        }

        /**
         * apiUrl is read only on the first call. The instance is never reset, so a later change to
         * apiUrl does not reach these requests.
         */
        static Manager get() {
            if (instance == null) {
                synchronized (Manager.class) {
                    if (instance == null) {
                        String apiUrl = ServerConfig.UrlConstants.apiUrl;
                        // Retrofit requires a base URL that ends in "/". For example, "host/api"
                        // becomes "host/api/".
                        if (!apiUrl.endsWith("/")) apiUrl = apiUrl + "/";
                        instance = new Manager(apiUrl);
                    }
                }
            }
            return instance;
        }
    }

    private static Service service() {
        return Manager.get().getApiService();
    }

    /**
     * Retrofit Observables are cold: composing here sends nothing. The request is sent when
     * subscribed, and again for each further subscription.
     */
    private static <T> Observable<T> io(Observable<T> observable) {
        return observable.compose(RxSchedulers.<T>applySchedulers());
    }

    public static Observable<HttpResponse<LoginResultBean>> loginWithType(LoginType loginType) {
        return io(service().loginWithType(loginType));
    }

    public static Observable<HttpResponse<Integer>> checkPhone(int callingCode, String phone) {
        return io(service().checkPhone(callingCode, phone));
    }

    public static Observable<HttpResponse<SendSmsCodeBean>> sendSmsCode(String phone, String captcha, int callingCode) {
        // The key names must match the body fields listed on Service.sendSmsCode. The map is
        // serialised as the JSON body.
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("callingCode", callingCode);
        body.put("captcha", captcha);
        return io(service().sendSmsCode(body));
    }

    public static Observable<HttpResponse<String>> verifySmsCode(int callingCode, String phone, String code) {
        Map<String, Object> body = new HashMap<>();
        body.put("callingCode", callingCode);
        body.put("phone", phone);
        body.put("code", code);
        return io(service().verifySmsCode(body));
    }

    /**
     * This returns a LoginResultBean, like the third-party sign-in. The password-based requests
     * return a LoginTokenBean instead.
     */
    public static Observable<HttpResponse<LoginResultBean>> loginWithCode(String phone, String code, int callingCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        body.put("code", code);
        body.put("callingCode", callingCode);
        return io(service().loginWithCode(body));
    }

    public static Observable<HttpResponse<LoginTokenBean>> loginWithPassword(int callingCode, String phone, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("callingCode", callingCode);
        body.put("phone", phone);
        body.put("password", password);
        return io(service().loginWithPassword(body));
    }

    public static Observable<HttpResponse<LoginTokenBean>> registerPassword(String sessionId, String password) {
        return io(service().registerPassword(sessionBody(sessionId, password)));
    }

    public static Observable<HttpResponse<LoginTokenBean>> resetPassword(String sessionId, String password) {
        return io(service().resetPassword(sessionBody(sessionId, password)));
    }

    public static Observable<HttpResponse<LoginSetUserRsp>> updateUserInfo(String invitationCode, UserInfo userInfo) {
        Map<String, Object> body = new HashMap<>();
        body.put("invitationCode", invitationCode);
        // The UserInfo object is put into the map whole and sent as a nested object inside the
        // body.
        body.put("userInfo", userInfo);
        return io(service().updateUserInfo(body));
    }

    /**
     * Builds the one body shape that registerPassword and resetPassword share. Both rely on a
     * session id from an earlier verifySmsCode.
     */
    private static Map<String, Object> sessionBody(String sessionId, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("sessionId", sessionId);
        body.put("password", password);
        return body;
    }
}
