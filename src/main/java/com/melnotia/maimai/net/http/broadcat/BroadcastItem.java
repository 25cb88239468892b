/*
 * Holds one broadcast as private fields behind plain getters and setters, with no logic of its
 * own. Access is uneven: systemBroadcastId and endTime have only a setter, while startTime,
 * delInterval and the sender fields from nickname to charmLevel have only a getter.
 */
package com.melnotia.maimai.net.http.broadcat;

/**
 * One broadcast of the wall / ticker. Times are in seconds.
 */
public class BroadcastItem {
    /**
     * broadcastId can be read and written; systemBroadcastId, the other long id, can only be set,
     * so no method here returns it.
     */
    private long broadcastId;
    private long systemBroadcastId;
    private int broadcastType;
    private int userBroadcastType;
    private String content;
    private String fontContent;
    /**
     * All four timing values are ints. startTime and delInterval have getters only, endTime has a
     * setter only, and showDuration has both.
     */
    private int startTime;
    private int endTime;
    private int showDuration;
    private int delInterval;
    private String headPortrait;
    /**
     * jumpType is grouped with jumpUid, jumpUrl and roomId, each with a getter and setter. The
     * class itself does not tie any jumpType value to one of those targets.
     */
    private int jumpType;
    private long jumpUid;
    private String jumpUrl;
    private long roomId;
    /**
     * None of the sender fields, from nickname to charmLevel, has a setter, so once the object
     * holds them no method here changes them.
     */
    private String nickname;
    private int gender;
    private int aristocracyLevel;
    private String aristocracyIcon;
    private int richLevel;
    private int charmLevel;

    public long getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setSystemBroadcastId(long systemBroadcastId) {
        this.systemBroadcastId = systemBroadcastId;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(int broadcastType) {
        this.broadcastType = broadcastType;
    }

    public int getUserBroadcastType() {
        return userBroadcastType;
    }

    public void setUserBroadcastType(int userBroadcastType) {
        this.userBroadcastType = userBroadcastType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFontContent() {
        return fontContent;
    }

    public void setFontContent(String fontContent) {
        this.fontContent = fontContent;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * endTime is set here but never returned by any getter in this class.
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    public int getDelInterval() {
        return delInterval;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public long getJumpUid() {
        return jumpUid;
    }

    public void setJumpUid(long jumpUid) {
        this.jumpUid = jumpUid;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public int getAristocracyLevel() {
        return aristocracyLevel;
    }

    public String getAristocracyIcon() {
        return aristocracyIcon;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getCharmLevel() {
        return charmLevel;
    }
}
