package com.melnotia.maimai.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.oss.FileNameGenerator;
import com.melnotia.maimai.oss.OssTransferListener;
import com.melnotia.maimai.oss.OssUploader;
import com.melnotia.maimai.user.login.LoginInterface;
import com.melnotia.maimai.utils.AvatarUploader;
import com.melnotia.maimai.utils.TakePhotoHelper;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * A screen that takes a picture and uploads it. openPicker(code) lets the user pick from the
 * gallery or take one with the camera, cropped by TakePhotoHelper's options for the code;
 * screens may also drive getTakePhoto(code) themselves. Every picture taken is uploaded, and the
 * TakePhotoListener hears onStart (with the local file), onProgress, and onSuccess (with the URL)
 * or onFailure, each with the request code.
 *
 * Request code 1000 is the user's avatar: it goes through AvatarUploader as type 1, and success
 * comes once the new avatar is stored in AppState.userInfo. 1001 is an album photo (type 3).
 * Other codes (room covers and backgrounds, chat and web pictures, report photos) go straight to
 * OSS.
 */
public abstract class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {

    public static final int REQUEST_AVATAR = 1000;
    public static final int REQUEST_ALBUM_PHOTO = 1001;
    /**
     * The picture request codes run from REQUEST_AVATAR to this one.
     */
    private static final int REQUEST_LAST = 1007;

    private static final int UPLOAD_TYPE_AVATAR = 1;
    private static final int UPLOAD_TYPE_PICTURE = 2;
    private static final int UPLOAD_TYPE_ALBUM_PHOTO = 3;

    private final String mTag = getClass().getSimpleName();

    private TakePhoto mTakePhoto;
    private TakePhotoListener mTakePhotoListener;
    private int mRequestCode;

    /**
     * The request whose upload is under way, and its local file; -1 when none.
     */
    private int mUploadCode = -1;
    private String mUploadPath;
    private OSSAsyncTask mUploadTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTakePhoto(0).onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mTakePhoto != null) {
            mTakePhoto.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTakePhoto != null) {
            mTakePhoto.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The answer to requestPermissionByCode: with all granted, the picture for the code is taken.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode < REQUEST_AVATAR || requestCode > REQUEST_LAST || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        openPicker(requestCode);
    }

    @Override
    protected void onDestroy() {
        if (mUploadTask != null) {
            OssUploader.getInstance().cancelUpload(mUploadTask);
            mUploadTask = null;
        }
        super.onDestroy();
    }

    public void setTakePhotoListener(TakePhotoListener listener) {
        mTakePhotoListener = listener;
    }

    /**
     * The TakePhoto of this screen, set up with TakePhotoHelper's defaults; its result will be
     * reported under this request code.
     */
    public TakePhoto getTakePhoto(int requestCode) {
        mRequestCode = requestCode;
        if (mTakePhoto == null) {
            mTakePhoto = new TakePhotoImpl(this, this);
            TakePhotoHelper.setTakePhoto(mTakePhoto);
        }
        return mTakePhoto;
    }

    /**
     * Asks gallery or camera, then takes the picture cropped as the request code wants.
     */
    public void openPicker(final int requestCode) {
        String[] items = new String[]{getString(R.string.select_photo), getString(R.string.take_photo)};
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = TakePhotoHelper.createTempFile();
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        Uri outUri = Uri.fromFile(file);
                        TakePhoto takePhoto = getTakePhoto(requestCode);
                        if (which == 0) {
                            takePhoto.onPickFromGalleryWithCrop(outUri, TakePhotoHelper.getCropOptions(requestCode));
                        } else {
                            takePhoto.onPickFromCaptureWithCrop(outUri, TakePhotoHelper.getCropOptions(requestCode));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mTakePhotoListener != null) {
                            mTakePhotoListener.onCancel(requestCode);
                        }
                    }
                })
                .show();
    }

    @Override
    public void takeSuccess(TResult result) {
        String path = null;
        if (result != null && result.getImage() != null) {
            path = result.getImage().getCompressPath();
            if (TextUtils.isEmpty(path)) {
                path = result.getImage().getOriginalPath();
            }
        }
        if (TextUtils.isEmpty(path)) {
            notifyFailure(mRequestCode, getString(R.string.failed));
            return;
        }
        upload(mRequestCode, path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Logger.tag(mTag).warn("takeFail %s", msg);
        notifyFailure(mRequestCode, msg);
    }

    @Override
    public void takeCancel() {
        if (mTakePhotoListener != null) {
            mTakePhotoListener.onCancel(mRequestCode);
        }
    }

    private void upload(final int requestCode, final String path) {
        mUploadCode = requestCode;
        mUploadPath = path;
        if (mTakePhotoListener != null) {
            mTakePhotoListener.onStart(requestCode, path);
        }
        if (requestCode == REQUEST_AVATAR || requestCode == REQUEST_ALBUM_PHOTO) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                finishUpload(false, null, getString(R.string.failed));
                return;
            }
            AvatarUploader.getInstance().upload(bitmap,
                    requestCode == REQUEST_AVATAR ? UPLOAD_TYPE_AVATAR : UPLOAD_TYPE_ALBUM_PHOTO);
            return;
        }
        OssUploader.getInstance().upload(path, FileNameGenerator.buildFilePath(UPLOAD_TYPE_PICTURE), new OssTransferListener() {
            @Override
            public void onStart(OSSAsyncTask task) {
                mUploadTask = task;
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (mTakePhotoListener != null && totalSize > 0 && mUploadCode == requestCode) {
                    mTakePhotoListener.onProgress((int) (currentSize * 100 / totalSize));
                }
            }

            @Override
            public void onSuccess(String url) {
                if (path != mUploadPath) {
                    return;
                }
                mUploadTask = null;
                finishUpload(true, url, null);
            }

            @Override
            public void onFailure(PutObjectRequest request, Throwable e) {
                Logger.tag(mTag).error(e, "upload %s failed", path);
                if (path != mUploadPath) {
                    return;
                }
                mUploadTask = null;
                finishUpload(false, null, getString(R.string.failed));
            }
        });
    }

    /**
     * Reports the upload under way, once.
     */
    private void finishUpload(boolean success, String url, String message) {
        int code = mUploadCode;
        String path = mUploadPath;
        if (code < 0) {
            return;
        }
        mUploadCode = -1;
        mUploadPath = null;
        if (success) {
            if (mTakePhotoListener != null) {
                mTakePhotoListener.onSuccess(code, path, url);
            }
        } else {
            notifyFailure(code, message);
        }
    }

    private void notifyFailure(int requestCode, String message) {
        if (mTakePhotoListener != null) {
            mTakePhotoListener.onFailure(requestCode, message);
        }
    }

    /**
     * The avatar is stored on the server and in AppState.userInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarStored(LoginInterface.AvatarUpdateEvent event) {
        if (mUploadCode == REQUEST_AVATAR) {
            finishUpload(true, AppState.userInfo.get().sAvatar, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarFailed(LoginInterface.UpdateAvatarFailedEvent event) {
        if (mUploadCode == REQUEST_AVATAR) {
            finishUpload(false, null, TextUtils.isEmpty(event.message) ? getString(R.string.failed) : event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureUploaded(AvatarUploader.UploadSuccessEvent event) {
        if (mUploadCode == REQUEST_ALBUM_PHOTO && event.type == UPLOAD_TYPE_ALBUM_PHOTO) {
            finishUpload(true, event.url, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureUploadFailed(AvatarUploader.UploadFailedEvent event) {
        if ((mUploadCode == REQUEST_ALBUM_PHOTO && event.type == UPLOAD_TYPE_ALBUM_PHOTO)
                || (mUploadCode == REQUEST_AVATAR && event.type == UPLOAD_TYPE_AVATAR)) {
            finishUpload(false, null, getString(R.string.failed));
        }
    }

    /**
     * Hears one picture's way from taking to upload, each call with the request code.
     */
    public interface TakePhotoListener {

        /**
         * The picture is taken and its upload begins.
         */
        void onStart(int requestCode, String path);

        /**
         * The upload is done: the local file and the picture's URL.
         */
        void onSuccess(int requestCode, String path, String url);

        void onFailure(int requestCode, String message);

        default void onCancel(int requestCode) {
        }

        /**
         * Upload progress in percent.
         */
        default void onProgress(int progress) {
        }
    }
}
