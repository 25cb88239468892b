/*
 * Carries one recharge bag entry (image, name, two description strings, a title and an int type)
 * and can travel between Android components as a Parcel or through Java serialization. The Parcel
 * constructor and writeToParcel form a pair that must agree field by field, and CREATOR is what
 * the platform calls to rebuild instances.
 */
package com.melnotia.maimai.net.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RechargeBagConfig implements Serializable ,Parcelable{

    private String img;
    private String name;
    private String describe;
    private int type;
    private String title;
    private String describeExt;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * without the other shifts every later read.
     */
    protected RechargeBagConfig(Parcel in) {
        img = in.readString();
        name = in.readString();
        describe = in.readString();
        type = in.readInt();
        title = in.readString();
        describeExt = in.readString();
    }

    /**
     * Parcelable requires this public static field; createFromParcel delegates to the protected
     * constructor and newArray builds typed arrays.
     */
    public static final Creator<RechargeBagConfig> CREATOR = new Creator<RechargeBagConfig>() {
        @Override
        public RechargeBagConfig createFromParcel(Parcel in) {
            return new RechargeBagConfig(in);
        }

        @Override
        public RechargeBagConfig[] newArray(int size) {
            return new RechargeBagConfig[size];
        }
    };

    public String getDescribe() {
        return describe;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getDescribeExt() {
        return describeExt;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDescribeExt(String describeExt) {
        this.describeExt = describeExt;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(name);
        dest.writeString(describe);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(describeExt);
    }
}
