package com.melnotia.maimai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.maimai.Permissions;

/**
 * Runtime permission requests with callbacks. The activity passes its
 * onRequestPermissionsResult to dispatchResult.
 */
public class PermissionHelper {

    /** Why the room needs the microphone; shown before asking again after a denial. */
    public static final String rationale = Utils.getApp().getString(R.string.permission_request_audio);

    private static final int FIRST_REQUEST_CODE = 0x5000;

    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public interface PermissionCallback {

        void onGranted();

        void onDenied();
    }

    /**
     * Whether the app holds the room's microphone permissions.
     */
    public static boolean hasRequiredPermission() {
        return hasPermissions(Utils.getApp(), Permissions.audioPermissions);
    }

    /**
     * Calls onGranted at once when all permissions are held; otherwise asks for them (showing
     * the rationale first when the system says the user should see one) and reports through
     * dispatchResult.
     */
    public static synchronized void requestPermissions(Activity activity, String rationale, String[] permissions,
                                                       PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        if (!TextUtils.isEmpty(rationale)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    ToastUtils.showToast(rationale);
                    break;
                }
            }
        }
        int requestCode = nextRequestCode++;
        if (nextRequestCode > FIRST_REQUEST_CODE + 0xff) {
            nextRequestCode = FIRST_REQUEST_CODE;
        }
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Hands a permission result to the callback of its request; results of other requests are
     * ignored.
     */
    public static synchronized void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        if (pending.indexOfKey(requestCode) < 0) {
            return;
        }
        PermissionCallback callback = pending.get(requestCode);
        pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void goToSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
