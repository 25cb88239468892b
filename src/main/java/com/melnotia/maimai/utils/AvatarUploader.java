package com.melnotia.maimai.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.oss.FileNameGenerator;
import com.melnotia.maimai.oss.OssTransferListener;
import com.melnotia.maimai.oss.OssUploader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Uploads a picture (avatar, album photo, chat picture) to OSS and posts the outcome on the event
 * bus: UploadSuccessEvent with the picture's URL, or UploadFailedEvent, each with the caller's
 * upload type (1 avatar, 3 album photo).
 */
public class AvatarUploader {

    private static final String TAG = "AvatarUploader";
    private static final int JPEG_QUALITY = 90;

    private static volatile AvatarUploader instance;

    public static AvatarUploader getInstance() {
        if (instance == null) {
            synchronized (AvatarUploader.class) {
                if (instance == null) {
                    instance = new AvatarUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the bitmap as a JPEG to the cache and uploads it.
     */
    public void upload(Bitmap bitmap, final int type) {
        final File file = new File(Utils.getApp().getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            Logger.tag(TAG).error(e, "write %s failed", file);
            EventMessages.post(new UploadFailedEvent(type));
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        OssUploader.getInstance().upload(file.getAbsolutePath(), FileNameGenerator.buildFilePath(type), new OssTransferListener() {
            @Override
            public void onStart(OSSAsyncTask task) {
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(String url) {
                file.delete();
                EventMessages.post(new UploadSuccessEvent(type, url));
            }

            @Override
            public void onFailure(PutObjectRequest request, Throwable e) {
                file.delete();
                EventMessages.post(new UploadFailedEvent(type));
            }
        });
    }

    /**
     * The URL of a picture a message names: a full URL as it is, an object key as its OSS URL.
     */
    public static String getImageUrl(String content) {
        if (TextUtils.isEmpty(content) || content.startsWith("http://") || content.startsWith("https://")
                || content.startsWith("file:")) {
            return content;
        }
        return OssUploader.getInstance().getObjectUrl(content);
    }

    /**
     * The OSS image-processing parameter that scales a picture to the given width, for
     * "?x-oss-process=image/" + getSizeParam(w).
     */
    public static String getSizeParam(int width) {
        return "resize,w_" + width;
    }

    public static class UploadSuccessEvent {
        public final int type;
        public final String url;

        public UploadSuccessEvent(int type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    public static class UploadFailedEvent {
        public final int type;

        public UploadFailedEvent(int type) {
            this.type = type;
        }
    }
}
