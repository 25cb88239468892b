/*
 * Holds the state of one room: owner and owner profile, name, cover and notice, lock and password,
 * maps of permissions and seat data, user counts, sub-room figures, music settings and feature
 * switches. The four maps and tOwnerInfo start non-null, so a fresh instance can be read without
 * null checks. clone copies every field into a new instance but shares those objects, and toString
 * prints all fields except passWord.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RoomInfo implements Serializable {
    public String rtcToken;
    public long lUid;
    public long lNo;
    public String sName;
    public String sCoverUrl;
    public String sNotice;
    /**
     * Starts at -1 rather than 0, so an instance whose type was never filled in is distinguishable
     * from type 0.
     */
    public int eType = -1;
    public boolean bLocked;
    /**
     * Starts as an empty HashMap, so a fresh instance has no entries rather than null; clone hands
     * this same map to the copy.
     */
    public Map<Long, Integer> mPermissions = new HashMap<>();
    public Map<Integer, RoomSeatInfo> mSeatInfos = new HashMap<>();
    public Map<Integer, RoomUserInfo> mSeatUserInfos = new HashMap<>();
    public RoomUserInfo tOwnerInfo = new RoomUserInfo();
    public boolean bOwnerIn;
    public int iUsrNum;
    public Map<Integer, Integer> mPmsnMaxNum = new HashMap<>();
    public int iDescTime;
    public int iState;
    public int iOwnerState;
    public long prid;
    public int maxSub;
    public int subCnt;
    public int subState;
    public int totalNum;
    public    int template;
    public int musicState;
    public int musicTimbre;
    public String content;
    public boolean likeFeatureEnabled;
    public boolean rouletteEnabled;
    public boolean subRoomClose=false;
    /**
     * Starts empty, not null. It is the one field that clone copies but toString omits.
     */
    public String passWord="";

    @Override
    public String toString() {
        return "RoomInfo{" +
                "rtcToken='" + rtcToken + '\'' +
                ", lUid=" + lUid +
                ", lNo=" + lNo +
                ", sName='" + sName + '\'' +
                ", sCoverUrl='" + sCoverUrl + '\'' +
                ", sNotice='" + sNotice + '\'' +
                ", eType=" + eType +
                ", bLocked=" + bLocked +
                ", mPermissions=" + mPermissions +
                ", mSeatInfos=" + mSeatInfos +
                ", mSeatUserInfos=" + mSeatUserInfos +
                ", tOwnerInfo=" + tOwnerInfo +
                ", bOwnerIn=" + bOwnerIn +
                ", iUsrNum=" + iUsrNum +
                ", mPmsnMaxNum=" + mPmsnMaxNum +
                ", iDescTime=" + iDescTime +
                ", iState=" + iState +
                ", iOwnerState=" + iOwnerState +
                ", prid=" + prid +
                ", maxSub=" + maxSub +
                ", subCnt=" + subCnt +
                ", subState=" + subState +
                ", totalNum=" + totalNum +
                ", template=" + template +
                ", musicState=" + musicState +
                ", musicTimbre=" + musicTimbre +
                ", content='" + content + '\'' +
                ", likeFeatureEnabled=" + likeFeatureEnabled +
                ", rouletteEnabled=" + rouletteEnabled +
                ", subRoomClose=" + subRoomClose +
                '}';
    }

    /**
     * Makes a shallow copy. Primitives and string references are copied, but the four maps and
     * tOwnerInfo are the same objects, so putting a seat into the clone's mSeatInfos also changes
     * the original. It builds the copy with new RoomInfo() instead of super.clone(), so no
     * Cloneable is needed, and the default maps the constructor creates are replaced at once.
     */
    @Override
    public RoomInfo clone() {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.rtcToken = rtcToken;
        roomInfo.lUid = lUid;
        roomInfo.lNo = lNo;
        roomInfo.sName = sName;
        roomInfo.sCoverUrl = sCoverUrl;
        roomInfo.sNotice = sNotice;
        roomInfo.eType = eType;
        roomInfo.bLocked = bLocked;
        roomInfo.mPermissions = mPermissions;
        roomInfo.mSeatInfos = mSeatInfos;
        roomInfo.mSeatUserInfos = mSeatUserInfos;
        roomInfo.tOwnerInfo = tOwnerInfo;
        roomInfo.bOwnerIn = bOwnerIn;
        roomInfo.iUsrNum = iUsrNum;
        roomInfo.mPmsnMaxNum = mPmsnMaxNum;
        roomInfo.iDescTime = iDescTime;
        roomInfo.iState = iState;
        roomInfo.iOwnerState = iOwnerState;
        roomInfo.prid = prid;
        roomInfo.maxSub = maxSub;
        roomInfo.subCnt = subCnt;
        roomInfo.subState = subState;
        roomInfo.totalNum = totalNum;
        roomInfo.template = template;
        roomInfo.musicState = musicState;
        roomInfo.musicTimbre = musicTimbre;
        roomInfo.content = content;
        roomInfo.likeFeatureEnabled = likeFeatureEnabled;
        roomInfo.rouletteEnabled = rouletteEnabled;
        roomInfo.subRoomClose = subRoomClose;
        roomInfo.passWord = passWord;
        return roomInfo;
    }
}
