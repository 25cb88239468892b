/*
 * Describes one promoted entry for a room: image and target URL, position and two type codes, an
 * overall start and end time, and a daily on and off time split into hour and minute. It is a
 * passive bean; FRENZY_EGG names the value 3 but no method here compares it with any field, and
 * nothing checks the schedule fields.
 */
package com.melnotia.maimai.net.model.room;

import java.io.Serializable;

public class RoomGeneralizeItemInfo implements Serializable{

    /**
     * endTime and startTime are longs while the daily window uses separate int fields; nothing
     * checks that start precedes end.
     */
    private long endTime;
    private String imgUrl;
    private int locationType;
    private int objType;
    /**
     * Hours and minutes are stored apart with no range check, so a daily time such as 22:30 needs
     * offHour = 22 and offMin = 30 set separately, and any int is accepted.
     */
    private int offHour;
    private int offMin;
    private int onHour;
    private int onMin;
    private int pos;
    private long roomId;
    private long startTime;
    private String toUrl;
    //狂欢彩蛋：3
    public final static int FRENZY_EGG=3;

    public long getEndTime() {
        return endTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getObjType() {
        return objType;
    }

    public int getOffHour() {
        return offHour;
    }

    public int getOffMin() {
        return offMin;
    }

    public int getOnHour() {
        return onHour;
    }

    public int getOnMin() {
        return onMin;
    }

    public int getPos() {
        return pos;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public void setOffHour(int offHour) {
        this.offHour = offHour;
    }

    public void setOffMin(int offMin) {
        this.offMin = offMin;
    }

    public void setOnHour(int onHour) {
        this.onHour = onHour;
    }

    public void setOnMin(int onMin) {
        this.onMin = onMin;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }

    /**
     * Lists every field; imgUrl and toUrl are wrapped in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "RoomGeneralizeItemInfo{" +
                "endTime=" + endTime +
                ", imgUrl='" + imgUrl + '\'' +
                ", locationType=" + locationType +
                ", objType=" + objType +
                ", offHour=" + offHour +
                ", offMin=" + offMin +
                ", onHour=" + onHour +
                ", onMin=" + onMin +
                ", pos=" + pos +
                ", roomId=" + roomId +
                ", startTime=" + startTime +
                ", toUrl='" + toUrl + '\'' +
                '}';
    }
}
