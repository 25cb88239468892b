package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * A user's profile (/user/info).
 */
public class GetUserInfoRsp implements Serializable {
    public UserInfo tInfo;
}
