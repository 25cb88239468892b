package com.melnotia.maimai.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread. The task is always posted, never run inline, so a caller on the
 * main thread gets it after its current callback has returned.
 */
public class MainThreadPoster {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        sHandler.post(task);
    }
}
