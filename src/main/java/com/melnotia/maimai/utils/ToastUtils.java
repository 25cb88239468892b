package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * Short toasts on the application context. Calls from any thread are moved to the main thread.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Toast current;

    public static void showToast(@StringRes final int resId) {
        showToast(Utils.getApp().getString(resId));
    }

    /**
     * An empty or null text shows nothing.
     */
    public static void showToast(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    private static void show(CharSequence text) {
        // A new toast replaces the one still on screen instead of queueing behind it.
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
        current.show();
    }
}
