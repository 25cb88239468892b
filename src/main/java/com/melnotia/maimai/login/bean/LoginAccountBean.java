/*
 * Carries one account from a login result: sessionUid, mmId, nickname, mcoin and orderAmount, plus
 * an isSelect flag. It can travel both by Java serialization and by Android Parcel. The parcel
 * form is written in writeToParcel and read back by the Parcel constructor through CREATOR, in the
 * same field order.
 */
package com.melnotia.maimai.login.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginAccountBean implements Serializable,Parcelable {
    /**
     * mcoin : 1
     * mmId : 1
     * nickname : 测试用户1
     * orderAmount : 0
     */

    String sessionUid;
    long mmId;
    String nickname;
    long mcoin;
    long orderAmount;

    @Expose(serialize = false, deserialize = false)
    boolean isSelect;

    public long getMcoin() {
        return mcoin;
    }

    public long getMmId() {
        return mmId;
    }

    public String getNickname() {
        return nickname;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public String getSessionUid() {
        return sessionUid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setMcoin(long mcoin) {
        this.mcoin = mcoin;
    }

    public void setMmId(long mmId) {
        this.mmId = mmId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSessionUid(String sessionUid) {
        this.sessionUid = sessionUid;
    }

    @Override
    public String toString() {
        return "LoginAccountBean{" +
                "sessionUid='" + sessionUid + '\'' +
                ", mmId=" + mmId +
                ", nickname='" + nickname + '\'' +
                ", mcoin=" + mcoin +
                ", orderAmount=" + orderAmount +
                ", isSelect=" + isSelect +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: sessionUid, mmId, nickname, mcoin,
        // orderAmount, then the flag. Swapping two entries would misread fields without any error.
        dest.writeString(this.sessionUid);
        dest.writeLong(this.mmId);
        dest.writeString(this.nickname);
        dest.writeLong(this.mcoin);
        dest.writeLong(this.orderAmount);
        // True is stored as byte 1 and false as 0, and the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Public no-argument constructor for building an instance and filling it through setters; the
     * protected Parcel constructor is used only by CREATOR.
     */
    public LoginAccountBean() {
    }

    protected LoginAccountBean(Parcel in) {
        this.sessionUid = in.readString();
        this.mmId = in.readLong();
        this.nickname = in.readString();
        this.mcoin = in.readLong();
        this.orderAmount = in.readLong();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<LoginAccountBean> CREATOR = new Creator<LoginAccountBean>() {
        @Override
        public LoginAccountBean createFromParcel(Parcel source) {
            return new LoginAccountBean(source);
        }

        @Override
        public LoginAccountBean[] newArray(int size) {
            return new LoginAccountBean[size];
        }
    };
}
