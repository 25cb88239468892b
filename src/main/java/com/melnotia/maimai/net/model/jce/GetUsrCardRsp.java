/*
 * Response for a user card. It holds the user's profile, two room ids with a room name and cover,
 * relation counts and type, relationships, photos and gifts. cp picks the first type-1
 * relationship from the list.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GetUsrCardRsp implements Serializable {
    public UserInfo tInfo;
    public long lMMId;
    public long lMRoomId;
    public String sMRoomName;
    public long lInRoomId;
    public String sInRoomCoverUrl;
    public int iAttentionNum;
    public int iFansNum;
    public int iFriendNum;
    public int relationType;
    public List<UserRelationship> relationships;
    public List<UsrPhoto> vPhotos;
    public Map<Integer, Integer> mGifts;
    public int eRela;
    public List<GiftInfo> vGiftInfos;

    // 返回第一个类型为1的关系
    public UserRelationship cp() {
        // A null list yields null rather than an exception. Otherwise the loop returns the first
        // type-1 entry in list order, and a null element in the list would throw
        // NullPointerException.
        if (relationships== null)
            return null;
        for (UserRelationship userRelationship: relationships) {
            if (userRelationship.type==1)
                return userRelationship;
        }
        return null;
    }

    /**
     * The printed text leaves out iFriendNum, relationType and relationships, so those fields
     * never appear in output built from it.
     */
    @Override
    public String toString() {
        return "GetUsrCardRsp{" +
                "tInfo=" + tInfo +
                ", lMMId=" + lMMId +
                ", lMRoomId=" + lMRoomId +
                ", sMRoomName='" + sMRoomName + '\'' +
                ", lInRoomId=" + lInRoomId +
                ", sInRoomCoverUrl='" + sInRoomCoverUrl + '\'' +
                ", iAttentionNum=" + iAttentionNum +
                ", iFansNum=" + iFansNum +
                ", vPhotos=" + vPhotos +
                ", mGifts=" + mGifts +
                ", eRela=" + eRela +
                ", vGiftInfos=" + vGiftInfos +
                '}';
    }
}
