package com.melnotia.maimai.utils;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Makes a downloaded image show up in the gallery: creating it hands the file to the media
 * scanner.
 */
public class ImageSaver {

    public ImageSaver(Activity activity, String path) {
        if (activity == null || path == null || !new File(path).isFile()) {
            return;
        }
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{path},
                new String[]{"image/png"}, null);
    }
}
