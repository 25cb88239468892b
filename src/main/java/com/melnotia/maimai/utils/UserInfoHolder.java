package com.melnotia.maimai.utils;

import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.net.model.jce.UserId;

/**
 * Builds the UserId of the signed-in account that requests carry as tId. A new instance is made
 * on every call from the stored uid, so it is 0 while nobody is logged in.
 */
public class UserInfoHolder {

    public static UserId getUserId() {
        UserId userId = new UserId();
        userId.lUid = UserInfoHelper.getUid2();
        return userId;
    }
}
