/*
 * Response data for the profile update sent by SetUserActivity, which reads only isHasReward to
 * decide whether to show the reward dialog before going home; headFrameInfo holds a HeadFrameInfo.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;

public class LoginSetUserRsp implements Serializable{
    /**
     * hasReward :
     * headFrameInfo : {"id":6,"name":"sent","type":5,"iosGUrl":"3000_2727378152724983808_1.jpg","gUrl":"3009_2727495745573683226_2.png"}
     */
    private boolean hasReward;
    private HeadFrameInfo headFrameInfo;

    public HeadFrameInfo getHeadFrameInfo() {
        return headFrameInfo;
    }

    public boolean isHasReward() {
        return hasReward;
    }

    public void setHasReward(boolean hasReward) {
        this.hasReward = hasReward;
    }

    public void setHeadFrameInfo(HeadFrameInfo headFrameInfo) {
        this.headFrameInfo = headFrameInfo;
    }

}
