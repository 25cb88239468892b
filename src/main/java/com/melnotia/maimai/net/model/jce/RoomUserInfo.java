/*
 * Holds one user's profile as seen in a room. It covers the uid and other id, nickname, avatar,
 * rich and charm levels, equipped head and horse items, host task, aristocracy level and icon,
 * seat light wave data, chat bubble and shown titles.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;
import com.melnotia.maimai.net.model.user.UserIconBean;

import java.io.Serializable;
import java.util.List;

/**
 * 房间用户
 */
public class RoomUserInfo implements Serializable {
    public long lUid;
    public String sNickName;
    public String sAvatar;
    public int iMMId;
    public int iRichLevel;
    public int iCharmLevel;
    /**
     * head, horse and seatLightWave start non-null under the no-argument constructor. The full
     * constructor overwrites them with whatever it receives, including null.
     */
    public EquipInfo head = new EquipInfo();
    public long likeValue;  // 好友值
    public EquipInfo horse = new EquipInfo();
    public HostTask hostTask;// 主播任务
    public int aristocracyLevel;
    public String aristocracyIcon;
    public SeatLightWave seatLightWave = new SeatLightWave();//房间音浪相关
    public long chatBubbleId;

    public List<UserIconBean> displayTitles;// 展示的勋章

    public RoomUserInfo() {
    }

    /**
     * Prints only the fields up to hostTask; the aristocracy fields, seatLightWave, chatBubbleId
     * and displayTitles are left out.
     */
    @Override
    public String toString() {
        return "RoomUserInfo{" +
                "lUid=" + lUid +
                ", sNickName='" + sNickName + '\'' +
                ", sAvatar='" + sAvatar + '\'' +
                ", iMMId=" + iMMId +
                ", iRichLevel=" + iRichLevel +
                ", iCharmLevel=" + iCharmLevel +
                ", head=" + head +
                ", likeValue=" + likeValue +
                ", horse=" + horse +
                ", hostTask=" + hostTask +
                '}';
    }

    /**
     * Sets every field except hostTask, chatBubbleId and displayTitles, which keep null, 0 and
     * null.
     */
    public RoomUserInfo(long lUid, String sNickName, String sAvatar, int iMMId, int iRichLevel, int iCharmLevel, EquipInfo head, long likeValue, EquipInfo horse, int aristocracyLevel, String aristocracyIcon, SeatLightWave seatLightWave) {
        this.lUid = lUid;
        this.sNickName = sNickName;
        this.sAvatar = sAvatar;
        this.iMMId = iMMId;
        this.iRichLevel = iRichLevel;
        this.iCharmLevel = iCharmLevel;
        this.head = head;
        this.likeValue = likeValue;
        this.horse = horse;
        this.aristocracyLevel = aristocracyLevel;
        this.aristocracyIcon = aristocracyIcon;
        this.seatLightWave = seatLightWave;
    }
}
