package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Reply of a profile update.
 */
public class UpdateMUserInfoRsp implements Serializable {
    public UserInfo tInfo;
}
