package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/*
* UserRelaInfo
*/
public class UsrRelaInfo implements Serializable {
    /**
     * uid 用户id
     */
    public long lTid;
    /**
     * uid 名称
     */
    public String sName;
    /**
     * uid 头像
     */
    public String sAvatar;
    /**
     * uid 标识或签名
     */
    public String sSign;
    /**
     * 和当前用户关系，true：是好友，false：非好友
     */
    public boolean bFriend;
    /**
     * 是否在房间内
     */
    public boolean bInRoom;

    /**
     * iGender is left at 0 when not set, the same value UserInfo uses for SEX_NONE.
     */
    public int iGender;

    public int iId;







}
