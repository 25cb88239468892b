package com.melnotia.maimai.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.Utils;

/**
 * The device's network state, read from ConnectivityManager.
 */
public class NetUtils {

    public enum NetType {
        WIFI,
        MOBILE,
        OTHER
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(Utils.getApp());
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active connected network, or null when there is none.
     */
    public static NetType getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            default:
                return NetType.OTHER;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
