/*
 * Tags Crashlytics reports with the current uid, the app channel and the uid as a string user
 * identifier, but only when the uid is positive. Any Throwable from these calls is printed and
 * dropped.
 */
package com.melnotia.maimai.firebase;

import com.crashlytics.android.Crashlytics;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.utils.AppChannelUtils;

/**
 * 异常记录器
 */

public class CrashReporter {

    public static void setUserContext(){
        if (UserInfoHelper.getUid2() > 0){
            try {
                Crashlytics.setLong("uid", UserInfoHelper.getUid2());
                Crashlytics.setString("channel", AppChannelUtils.getChannel());
                Crashlytics.setUserIdentifier(UserInfoHelper.getUid2() + "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
