/*
 * Carries web view display options through an Intent as a Parcelable, and gives the url a scheme
 * when the config is built from a string.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PTWebViewConfig implements Parcelable {
    public boolean showTitle = true;
    public String title;
    public String url;
    public boolean needLogin;
    public boolean showProgress = true;
    public boolean enableJs = true;

    public PTWebViewConfig(String url) {
        // Prefix a scheme only for non-empty urls that lack one
        if (!TextUtils.isEmpty(url)
                && !url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are positional, so the field order here must match the order the Parcel
        // constructor reads; booleans are written as byte 1 or 0.
        dest.writeByte(this.showTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeByte(this.needLogin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showProgress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableJs ? (byte) 1 : (byte) 0);
    }

    /**
     * Restores fields straight from the parcel, so the url is taken as already normalised and not
     * prefixed again.
     */
    protected PTWebViewConfig(Parcel in) {
        this.showTitle = in.readByte() != 0;
        this.title = in.readString();
        this.url = in.readString();
        this.needLogin = in.readByte() != 0;
        this.showProgress = in.readByte() != 0;
        this.enableJs = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild the config on the receiving side of the Intent.
     */
    public static final Parcelable.Creator<PTWebViewConfig> CREATOR = new Parcelable.Creator<PTWebViewConfig>() {
        @Override
        public PTWebViewConfig createFromParcel(Parcel source) {
            return new PTWebViewConfig(source);
        }

        @Override
        public PTWebViewConfig[] newArray(int size) {
            return new PTWebViewConfig[size];
        }
    };
}
