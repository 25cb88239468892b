package com.melnotia.maimai.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcasts and tells the registered observers each time the device goes
 * from offline to online (with the network's kind) or from online to offline. The state at
 * registration is the starting point, so the first broadcast after it is reported only if it
 * changes that state.
 */
public class NetStateReceiver extends BroadcastReceiver {

    private static final List<NetChangeObserver> observers = new CopyOnWriteArrayList<>();
    private static NetStateReceiver receiver;
    private static Boolean connected;

    public static synchronized void registerNetworkStateReceiver(Context context) {
        if (receiver != null || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connected = NetUtils.getNetType(app) != null;
        receiver = new NetStateReceiver();
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerObserver(NetChangeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetUtils.NetType type = NetUtils.getNetType(context);
        boolean now = type != null;
        synchronized (NetStateReceiver.class) {
            if (connected != null && connected == now) {
                return;
            }
            connected = now;
        }
        for (NetChangeObserver observer : observers) {
            if (now) {
                observer.onNetConnected(type);
            } else {
                observer.onNetDisConnect();
            }
        }
    }
}
