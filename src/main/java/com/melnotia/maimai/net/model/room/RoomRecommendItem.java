/*
 * Carries the data for one recommended room: cover image, room and owner names, user count, start
 * time, two URLs and several type fields. It has only private fields with matching getters and
 * setters and no validation or defaults.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomRecommendItem implements Serializable {
    private String cover;
    private String name;
    private String ownerName;
    /**
     * rec is an int code whose meaning is not set here; an unset value reads as 0.
     */
    private int rec;
    private long roomId;
    /**
     * roomType and type are independent codes, and typeName is a separate string; no method keeps
     * the name in step with either, so set them together.
     */
    private int roomType;
    private String serb;
    private long startTime;
    /**
     * toUrl and url are two distinct link fields; neither getter falls back to the other when one
     * is null.
     */
    private String toUrl;
    private int type;
    private String typeName;
    private String url;
    private int userNum;


    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getRec() {
        return rec;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getSerb() {
        return serb;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getToUrl() {
        return toUrl;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getUrl() {
        return url;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setSerb(String serb) {
        this.serb = serb;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }
}
