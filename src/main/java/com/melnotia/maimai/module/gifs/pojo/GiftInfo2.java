/*
 * Declares the gettable and settable properties of a gift display entry, covering ids, counts,
 * stay time, refresh time and index, and makes entries comparable; the ordering itself is left to
 * implementations.
 */
package com.melnotia.maimai.module.gifs.pojo;

public interface GiftInfo2 extends Comparable<GiftInfo2> {

    void setTheUserId(long theUserId);

    void setTheGiftId(int theGiftId);

    void setTheGiftCount(int theGiftCount);

    void setTheSendGiftSize(int theSendGiftSize);

    void setTheGiftStay(long theGiftStay);

    void setTheLatestRefreshTime(long theLatestRefreshTime);

    void setTheCurrentIndex(int theCurrentIndex);

    long getTheUserId();

    int getTheGiftId();

    int getTheGiftCount();

    int getTheSendGiftSize();

    long getTheGiftStay();

    long getTheLatestRefreshTime();

    int getTheCurrentIndex();

}
