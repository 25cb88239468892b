// Stand-in for GSYRecordWave (CarGuo, com.shuyu.waveview): Manager, the holder of the audio cache.
package com.shuyu.waveview;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class Manager {

    private static Manager mInstance;

    private HttpProxyCacheServer mProxy;

    public static synchronized Manager newInstance() {
        if (mInstance == null) {
            mInstance = new Manager();
        }
        return mInstance;
    }

    public synchronized HttpProxyCacheServer getProxy(Context context) {
        if (mProxy == null) {
            mProxy = new HttpProxyCacheServer(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return mProxy;
    }
}
