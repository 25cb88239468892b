/*
 * Passes login state to WebView pages as cookies. When a user is logged in it clears every
 * existing cookie, then for each domain in ServerConfig.UrlConstants.h5Domains sets an mm-token
 * cookie from RequestUtil.commonParam() and an mm-lang cookie from the device language, flushing
 * after each domain.
 */
package com.melnotia.maimai;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.melnotia.maimai.net.http.RequestUtil;

import java.util.Locale;

public class CookieHelper {

  /**
   * 将用户登陆信息以cookie的方式同步给h5
   */
  public static void syncCookies(Context context) {
    try {

      if (!UserInfoHelper.isLoggedIn()) {
        return;
      }
      // Before API 21 cookies are removed and synced through CookieSyncManager, which must be
      // created first; from API 21 the removal calls are asynchronous and their callbacks do
      // nothing.
      CookieSyncManager.createInstance(context);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      if (Build.VERSION.SDK_INT < 21) {
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
      } else {
        cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {

          @Override
          public void onReceiveValue(Boolean value) {

          }
        });
        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

          @Override
          public void onReceiveValue(Boolean value) {

          }
        });
      }
      for (String domain : ServerConfig.UrlConstants.h5Domains) {
        // For a domain d the token cookie string becomes "mm-token=<commonParam>;domain=d;path=/".
        String params = ";domain=" + domain + ";path=/";
        if (UserInfoHelper.isLoggedIn()) {
          cookieManager.setCookie(domain, "mm-token=" + RequestUtil.commonParam() + params);
          cookieManager.setCookie(domain, "mm-lang=" + Locale.getDefault().getLanguage() + params);
        }
        if (Build.VERSION.SDK_INT < 21) {
          CookieSyncManager.getInstance().sync();
        } else {
          CookieManager.getInstance().flush();
        }
      }
    } catch (Exception e) {
      // Any exception is printed and swallowed, so the cookies may be left only partly set.
      e.printStackTrace();
    }
  }

}
