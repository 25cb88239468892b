package com.melnotia.maimai.module.gifs.pojo;

/**
 * Base of the entries shown by RewardLayout: who sent which gift, how many were sent this time,
 * the running total, how long the banner stays, when it was last refreshed and the slot it sits in.
 * Entries are ordered by their last refresh, oldest first.
 */
public abstract class GiftEntry implements GiftInfo2, Cloneable {
    private long theUserId;
    private int theGiftId;
    private int theGiftCount;
    private int theSendGiftSize = 1;
    private long theGiftStay;
    private long theLatestRefreshTime;
    private int theCurrentIndex;

    @Override
    public void setTheUserId(long theUserId) {
        this.theUserId = theUserId;
    }

    @Override
    public void setTheGiftId(int theGiftId) {
        this.theGiftId = theGiftId;
    }

    @Override
    public void setTheGiftCount(int theGiftCount) {
        this.theGiftCount = theGiftCount;
    }

    @Override
    public void setTheSendGiftSize(int theSendGiftSize) {
        this.theSendGiftSize = theSendGiftSize;
    }

    @Override
    public void setTheGiftStay(long theGiftStay) {
        this.theGiftStay = theGiftStay;
    }

    @Override
    public void setTheLatestRefreshTime(long theLatestRefreshTime) {
        this.theLatestRefreshTime = theLatestRefreshTime;
    }

    @Override
    public void setTheCurrentIndex(int theCurrentIndex) {
        this.theCurrentIndex = theCurrentIndex;
    }

    @Override
    public long getTheUserId() {
        return theUserId;
    }

    @Override
    public int getTheGiftId() {
        return theGiftId;
    }

    @Override
    public int getTheGiftCount() {
        return theGiftCount;
    }

    @Override
    public int getTheSendGiftSize() {
        return theSendGiftSize;
    }

    @Override
    public long getTheGiftStay() {
        return theGiftStay;
    }

    @Override
    public long getTheLatestRefreshTime() {
        return theLatestRefreshTime;
    }

    @Override
    public int getTheCurrentIndex() {
        return theCurrentIndex;
    }

    @Override
    public int compareTo(GiftInfo2 o) {
        return Long.compare(getTheLatestRefreshTime(), o.getTheLatestRefreshTime());
    }

    /**
     * A shallow copy: the copy shares the gift notification or user the subclass holds.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
