// Stand-in for AndroidAutoSize (JessYanCoding, me.jessyan.autosize): AutoSize.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Scales the density so that the design width (manifest meta-data "design_width_in_dp") spans
 * the screen width. Without that meta-data the density stays as the system set it.
 */
public final class AutoSize {

    private AutoSize() {
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        int designWidthInDp = designWidthInDp(activity);
        // When the meta-data is missing or not above zero, this stub quietly keeps the system
        // density; AndroidAutoSize itself checks design_width_in_dp and fails when it is not set.
        if (designWidthInDp <= 0) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float targetDensity = metrics.widthPixels * 1.0f / designWidthInDp;
        float fontScale = system.density > 0 ? system.scaledDensity / system.density : 1f;
        apply(metrics, targetDensity, fontScale);
        apply(activity.getApplication().getResources().getDisplayMetrics(), targetDensity, fontScale);
    }

    private static void apply(DisplayMetrics metrics, float density, float fontScale) {
        metrics.density = density;
        metrics.densityDpi = (int) (density * 160);
        metrics.scaledDensity = density * fontScale;
    }

    private static int designWidthInDp(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getInt("design_width_in_dp", 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
