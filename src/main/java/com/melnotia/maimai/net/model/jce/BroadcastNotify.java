/*
 * Holds one broadcast message with its display timing, jump target, sender portrait and a map of
 * game info by string key. Identity rests on broadcastId alone, so copies of the same broadcast
 * collapse into one entry in hash-based collections.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.pk.GameInfo;

import java.util.Map;

public final  class BroadcastNotify {
    public long broadcastId = 0L;
    public int broadcastType = 0;
    public long systemBroadcastId = 0L;
    public int jumpType = 0;
    public long jumpUid = 0L;
    public String jumpUrl = "";
    public String content = "";
    public int circulateBroadcast = 0;
    public int circulateInterval = 0;
    public int showDuration = 0;
    public int startTime = 0;
    public int endTime = 0;
    public String headPortrait = "";
    public String fontContent = "";
    public long roomId;// 房间ID
    public int userBroadcastType;// 用户广播类型，1：支持房间跳转，2：支持用户资料卡跳转
    public String toString() {
        return "BroadcastNotify{" +
                "broadcastId=" + broadcastId +
                ", broadcastType=" + broadcastType +
                ", systemBroadcastId=" + systemBroadcastId +
                ", jumpType=" + jumpType +
                ", jumpUid=" + jumpUid +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", content='" + content + '\'' +
                ", circulateBroadcast=" + circulateBroadcast +
                ", circulateInterval=" + circulateInterval +
                ", showDuration=" + showDuration +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", headPortrait='" + headPortrait + '\'' +
                ", fontContent='" + fontContent + '\'' +
                ", roomId=" + roomId +
                ", userBroadcastType=" + userBroadcastType +
                ", payload=" + payload +
                '}';
    }

    /**
     * Has no initializer, so it is null until filled in; it is declared after toString but still
     * appears in the printed text.
     */
    public Map<String, GameInfo> payload;

    /**
     * Two notifies are equal whenever their broadcastId matches, even if content or timing differ.
     * The getClass check means only exact BroadcastNotify instances can compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)    return true;
        if (obj == null)    return false;
        if (BroadcastNotify.class != obj.getClass())    return false;

        BroadcastNotify broadcastNotify = (BroadcastNotify)obj;

        return (broadcastId == broadcastNotify.broadcastId);
    }

    /**
     * Hashes only broadcastId, to agree with equals. A Long hash XORs the upper and lower 32 bits,
     * so id 5 hashes to 5.
     */
    @Override
    public int hashCode(){
        return new Long(broadcastId).hashCode();
    }
}
