/*
 * Holds one home banner: its image, link, jump type and target room. jumpType picks which target
 * applies, so stourl or toRoomId is the one to read.
 */
package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;

/**
 * A home banner: its image (surl), its link (stourl, jumpType 1) or room (toRoomId, jumpType 2).
 */
public class PageBannerItem implements Serializable {
    private String surl;
    private String stourl;
    private int jumpType;
    /**
     * Has only a getter, unlike the other fields, so code cannot retarget a banner to another
     * room.
     */
    private long toRoomId;

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getStourl() {
        return stourl;
    }

    public void setStourl(String stourl) {
        this.stourl = stourl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public long getToRoomId() {
        return toRoomId;
    }
}
