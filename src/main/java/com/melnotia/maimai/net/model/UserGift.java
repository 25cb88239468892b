/*
 * Wraps a Gift with a held count so it can be passed in an Android Parcel. Gift is Serializable
 * rather than Parcelable, so it travels by Java serialization, and the count travels as a plain
 * int.
 */
package com.melnotia.maimai.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gift with the count the user holds (backpack) or 0 (shop).
 */
public class UserGift implements Parcelable {
    private Gift gift;
    private int num;

    public UserGift() {
    }

    /**
     * Reads in the order writeToParcel writes, gift first and then num; changing one side without
     * the other breaks unparceling.
     */
    protected UserGift(Parcel in) {
        gift = (Gift) in.readSerializable();
        num = in.readInt();
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(gift);
        dest.writeInt(num);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the contents, so 0.
        return 0;
    }

    public static final Creator<UserGift> CREATOR = new Creator<UserGift>() {
        @Override
        public UserGift createFromParcel(Parcel in) {
            return new UserGift(in);
        }

        @Override
        public UserGift[] newArray(int size) {
            return new UserGift[size];
        }
    };
}
