/*
 * Parcelable holder for an image URL with two size pairs, a displayed width and height and an
 * original width and height, so it can be passed in an Intent or Bundle. writeToParcel writes
 * width, height, originalWidth, originalHeight and url in that order, and the Parcel constructor
 * reads them back in the same order. Both must change together, since a mismatch silently shifts
 * every later value.
 */
package com.dallevex.keke.chatui.enity;

import android.os.Parcel;
import android.os.Parcelable;

public class FullImageInfo implements Parcelable {
    private int originalWidth;
    private int originalHeight;
    private int width;
    private int height;
    private String url;


    public FullImageInfo() {

    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.originalWidth);
        dest.writeInt(this.originalHeight);
        dest.writeString(this.url);
    }


    /**
     * Called only from CREATOR. Its reads must mirror writeToParcel exactly.
     */
    protected FullImageInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.originalWidth = in.readInt();
        this.originalHeight = in.readInt();
        this.url = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FullImageInfo> CREATOR = new Parcelable.Creator<FullImageInfo>() {
        @Override
        public FullImageInfo createFromParcel(Parcel source) {
            return new FullImageInfo(source);
        }

        @Override
        public FullImageInfo[] newArray(int size) {
            return new FullImageInfo[size];
        }
    };

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public String getUrl() {
        return url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
