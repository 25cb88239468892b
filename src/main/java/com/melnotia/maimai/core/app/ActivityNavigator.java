package com.melnotia.maimai.core.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.AppState;

import java.lang.ref.WeakReference;

/**
 * App-wide navigation helpers: starting a screen, the system notification settings, the
 * clipboard, and the two debug flags (a debuggable build, and the debug environment chosen with
 * the debug switch on such a build).
 */
public class ActivityNavigator {

    private static WeakReference<FragmentActivity> sCurrentActivity = new WeakReference<>(null);

    /**
     * Kept weakly, so a forgotten reset does not keep a destroyed activity alive.
     */
    public static void setCurrentActivity(FragmentActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    public static void start(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's notification settings page; before API 26 the app's details page.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * True for a debuggable build. Only such a build offers the debug switch.
     */
    public static boolean isDebugBuild() {
        Context context = AppContext.get();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when a debuggable build runs with the debug switch on (AppState.debugMode).
     */
    public static boolean isDebugMode() {
        if (!isDebugBuild()) {
            return false;
        }
        Boolean debugMode = AppState.debugMode.get();
        return debugMode != null && debugMode;
    }
}
