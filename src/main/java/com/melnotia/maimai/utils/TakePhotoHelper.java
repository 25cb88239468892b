package com.melnotia.maimai.utils;

import com.blankj.utilcode.util.Utils;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.File;

/**
 * Shared TakePhoto setup: where pictures go, compression, and crop options by request code
 * (1000 and 1001 profile photos, 1003 chat and room pictures).
 */
public class TakePhotoHelper {

    private static final int REQUEST_CHAT_IMAGE = 1003;
    /** Profile photos are square, 720 px a side. */
    private static final int PHOTO_SIDE = 720;
    private static final int MAX_BYTES = 500 * 1024;
    private static final int MAX_PIXEL = 1280;

    /**
     * A new file for the camera or crop output, in the app's cache. Its folder may not exist
     * yet; callers create it.
     */
    public static File createTempFile() {
        File base = Utils.getApp().getExternalCacheDir();
        if (base == null) {
            base = Utils.getApp().getCacheDir();
        }
        return new File(new File(base, "takephoto"), System.currentTimeMillis() + ".jpg");
    }

    /**
     * Compresses results to at most 500 KB and 1280 px, without a progress dialog, and corrects
     * the rotation of camera pictures.
     */
    public static void setTakePhoto(TakePhoto takePhoto) {
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(MAX_BYTES)
                .setMaxPixel(MAX_PIXEL)
                .create();
        takePhoto.onEnableCompress(config, false);
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Chat and room pictures are cropped freely; profile photos square at 720 x 720.
     */
    public static CropOptions getCropOptions(int requestCode) {
        CropOptions.Builder builder = new CropOptions.Builder();
        if (requestCode != REQUEST_CHAT_IMAGE) {
            builder.setAspectX(1).setAspectY(1);
            builder.setOutputX(PHOTO_SIDE).setOutputY(PHOTO_SIDE);
        }
        builder.setWithOwnCrop(true);
        return builder.create();
    }
}
