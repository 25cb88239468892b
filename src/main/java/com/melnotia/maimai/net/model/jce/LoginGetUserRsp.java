/*
 * Login response with a new-user flag, a result code, room ids, the user's profile and id, and a
 * time value.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class LoginGetUserRsp implements Serializable {
    public boolean bMMNew;
    public int eCode;
    public long lRoomId;
    public UserInfo tUserInfo;
    public UserId tId;
    public long jumpRoomId;
    public int iTime;
}
