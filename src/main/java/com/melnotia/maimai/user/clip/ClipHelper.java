package com.melnotia.maimai.user.clip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.melnotia.log.Logger;

/**
 * Starts the system picker of the clip step: the gallery or the camera, for the activity's result
 * under the given request code. The clipped image then goes out as ClipEvents.ClipImageSuccessEvent.
 */
public class ClipHelper {

    private static final String TAG = "ClipHelper";

    public static void pickFromGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, intent, requestCode);
    }

    public static void pickFromCamera(Activity activity, int requestCode) {
        start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    /**
     * A device without such an app only logs.
     */
    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.tag(TAG).error(e);
        }
    }
}
