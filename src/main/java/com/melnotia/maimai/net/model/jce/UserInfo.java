/*
 * Holds one user's profile, wallet figures and chat permissions as public fields that callers read
 * and write directly. isSilent derives a mute check from silentTime against the device clock.
 * toString renders a subset of the fields for logging, and clone builds a new instance by copying
 * every declared field one by one. The copy is shallow: strings and the displayTitles list are
 * shared by reference, so a change to the list through either object shows in both.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
    /**
     * Values for iGender, which starts at SEX_NONE, so a profile that never sets a gender reads as
     * undisclosed.
     */
    public static final int SEX_NONE = 0;
    public static final int SEX_FEMALE = 1;
    public static final int SEX_MALE= 2;
    //其它
    public long silentTime; //禁言到期时间
    public boolean officialHost;
    public boolean canPublishVoice;
    public boolean singleChatHost;
    public boolean distributor;
    /**
     * Null unless assigned, and shared rather than copied by clone.
     */
    public List<UserIconBean> displayTitles;

    /**
     * True only while the expiry lies in the future. With silentTime 100, 100 * 1000 = 100000 ms
     * is compared against System.currentTimeMillis(), which is already far larger, so the result
     * is false; the default of 0 also gives false. It reads only silentTime, not iBanTime.
     */
    public boolean isSilent() {
        return silentTime*1000 > System.currentTimeMillis();
    }


    public long lUid;
    public int iStatus;
    public int iGrade;
    public String sNick;		//昵称
    public String sSign;		//个人说明
    public String sAvatar; 	//头像
    public int iGender = SEX_NONE; 		//性别，0：保密，1：女，2：男
    public int iBirthday;

    public String sPhone;			//手机号
    public String sEmail;		//邮箱
    public String sCountry; 	//国家
    public String sCity;		//城市
    public String sLanguage;	//语言
    public int iBanTime;		//禁言时间，0未禁言，其他，禁言过期时间
    public int iMMId;			//迷糊号
    public long lRich;			//财富值
    public long lCharm; 		//魅力值
    public int iRichLevel;		//财富等级
    public int iCharmLevel;		//魅力等级
    public long chatBubbleId;   //气泡id
    public int aristocracyLevel;//贵族等级
    public String aristocracyIcon; //贵族图标
    public String aristocracyName;          //贵族等级名称
    public String aristocracyBgUrl;
    public String aristocracyFrameUrl;
    public long pkGameGolds;     // gold the user can stake in PK games














    /**
     * Omits chatBubbleId, pkGameGolds, singleChatHost, distributor and displayTitles. String
     * fields are quoted, and a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "lUid=" + lUid +
                ", iStatus=" + iStatus +
                ", iGrade=" + iGrade +
                ", sNick='" + sNick + '\'' +
                ", sSign='" + sSign + '\'' +
                ", sAvatar='" + sAvatar + '\'' +
                ", iGender=" + iGender +
                ", iBirthday=" + iBirthday +
                ", sPhone='" + sPhone + '\'' +
                ", sEmail='" + sEmail + '\'' +
                ", sCountry='" + sCountry + '\'' +
                ", sCity='" + sCity + '\'' +
                ", sLanguage='" + sLanguage + '\'' +
                ", iBanTime=" + iBanTime +
                ", iMMId=" + iMMId +
                ", lRich=" + lRich +
                ", lCharm=" + lCharm +
                ", iRichLevel=" + iRichLevel +
                ", iCharmLevel=" + iCharmLevel +
                ", aristocracyLevel=" + aristocracyLevel +
                ", aristocracyIcon='" + aristocracyIcon + '\'' +
                ", aristocracyName='" + aristocracyName + '\'' +
                ", aristocracyBgUrl='" + aristocracyBgUrl + '\'' +
                ", aristocracyFrameUrl='" + aristocracyFrameUrl + '\'' +
                ", silentTime=" + silentTime +
                ", officialHost=" + officialHost+
                ", canPublishVoice=" + canPublishVoice +
                '}';
    }

    /**
     * Assigns each field explicitly instead of calling super.clone(), so any field added to the
     * class must also be added here, or the copy keeps that field's default value.
     */
    @Override
    public UserInfo clone() {
        UserInfo clone = new UserInfo();
        clone.lUid = this.lUid;
        clone.iStatus = this.iStatus;
        clone.iGrade = this.iGrade;
        clone.sNick = this.sNick;
        clone.sSign = this.sSign;
        clone.sAvatar = this.sAvatar;
        clone.iGender = this.iGender;
        clone.iBirthday = this.iBirthday;
        clone.sPhone = this.sPhone;
        clone.sEmail = this.sEmail;
        clone.sCountry = this.sCountry;
        clone.sCity = this.sCity;
        clone.sLanguage = this.sLanguage;
        clone.iBanTime = this.iBanTime;
        clone.iMMId = this.iMMId;
        clone.lRich = this.lRich;
        clone.lCharm = this.lCharm;
        clone.iRichLevel = this.iRichLevel;
        clone.iCharmLevel = this.iCharmLevel;
        clone.aristocracyLevel = this.aristocracyLevel;
        clone.aristocracyIcon = this.aristocracyIcon;
        clone.aristocracyName = this.aristocracyName;
        clone.aristocracyBgUrl = this.aristocracyBgUrl;
        clone.aristocracyFrameUrl = this.aristocracyFrameUrl;
        clone.silentTime=this.silentTime;
        clone.officialHost=this.officialHost;
        clone.canPublishVoice = this.canPublishVoice;
        clone.chatBubbleId = this.chatBubbleId;
        clone.pkGameGolds = this.pkGameGolds;
        clone.singleChatHost = this.singleChatHost;
        clone.distributor = this.distributor;
        clone.displayTitles = this.displayTitles;
        return clone;
    }
}
