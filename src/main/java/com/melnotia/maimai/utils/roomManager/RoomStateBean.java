package com.melnotia.maimai.utils.roomManager;

/**
 * The current user's mic state in one room: 0 not on a seat, 1 speaking, 2 muted.
 */
public class RoomStateBean {

    private long uid;
    private int state;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
