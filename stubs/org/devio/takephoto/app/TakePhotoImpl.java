// Stand-in for the TakePhoto library (org.devio.takephoto, com.jph.takephoto:takephoto_library 4.1.0),
// which no Maven registry serves. Only the members the app calls, doing the work they need.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TException;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks with the system gallery (ACTION_PICK) or camera (ACTION_IMAGE_CAPTURE), crops in process
 * (centre cut to the aspect ratio, then scaled to the output size) and compresses to a JPEG
 * within the configured limits.
 */
public class TakePhotoImpl implements TakePhoto {

    private static final int REQUEST_PICK = 0x1301;
    private static final int REQUEST_CAPTURE = 0x1302;
    private static final String KEY_CROP = "takephoto_crop";
    private static final String KEY_OUT = "takephoto_out";
    private static final String KEY_CAPTURE = "takephoto_capture";

    private final Activity activity;
    private final TakeResultListener listener;

    private CompressConfig compressConfig;
    private TakePhotoOptions takePhotoOptions;
    private CropOptions cropOptions;
    private Uri outPutUri;
    private Uri captureUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        startPick(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        startPick(outPutUri, options);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        startCapture(outPutUri, null, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        // The camera writes a separate file, which is then cropped into outPutUri.
        File capture = new File(activity.getCacheDir(), "takephoto_capture_" + System.currentTimeMillis() + ".jpg");
        startCapture(Uri.fromFile(capture), outPutUri, options);
    }

    @Override
    public void onCrop(Uri imageUri, Uri outPutUri, CropOptions options) throws TException {
        String path = crop(imageUri, outPutUri, options);
        deliver(path);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored here. In the library, true shows a progress dialog while
        // the picture is being compressed.
        this.compressConfig = config;
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
        outPutUri = savedInstanceState.getParcelable(KEY_OUT);
        captureUri = savedInstanceState.getParcelable(KEY_CAPTURE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putParcelable(KEY_OUT, outPutUri);
        outState.putParcelable(KEY_CAPTURE, captureUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : captureUri;
        if (source == null) {
            listener.takeFail(null, "no picture");
            return;
        }
        try {
            String path = cropOptions != null ? crop(source, outPutUri, cropOptions) : toFile(source);
            deliver(path);
        } catch (TException e) {
            listener.takeFail(null, e.getMessage());
        }
    }

    private void startPick(Uri out, CropOptions options) {
        outPutUri = out;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    private void startCapture(Uri capture, Uri out, CropOptions options) {
        captureUri = capture;
        outPutUri = out;
        cropOptions = options;
        File parent = new File(capture.getPath()).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file URI goes to the camera as given. The library turns it into a FileProvider
        // content URI on Android 7 and later before passing it on.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capture);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void deliver(String path) {
        TImage image = new TImage(path);
        if (compressConfig != null) {
            try {
                // Compression runs on the calling thread, so the listener hears back before this
                // method returns. The library compresses on a background thread and reports when
                // it is done.
                image.setCompressPath(compress(path, compressConfig));
            } catch (TException e) {
                listener.takeFail(new TResult(image), e.getMessage());
                return;
            }
        }
        listener.takeSuccess(new TResult(image));
    }

    /**
     * Cuts the centre to the aspect ratio, scales to the output size and writes a JPEG to out
     * (or a cache file when out is null). Returns the written path.
     */
    private String crop(Uri source, Uri out, CropOptions options) throws TException {
        // The crop is done in process as a centred cut, with no crop screen. The library opens the
        // system crop activity, or its own, so the user can choose the area.
        Bitmap bitmap = decode(source, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cutWidth = width;
        int cutHeight = height;
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            if ((long) width * options.getAspectY() > (long) height * options.getAspectX()) {
                cutWidth = (int) ((long) height * options.getAspectX() / options.getAspectY());
            } else {
                cutHeight = (int) ((long) width * options.getAspectY() / options.getAspectX());
            }
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, (height - cutHeight) / 2,
                Math.max(1, cutWidth), Math.max(1, cutHeight));
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            cut = Bitmap.createScaledBitmap(cut, options.getOutputX(), options.getOutputY(), true);
        }
        File target = out != null && out.getPath() != null ? new File(out.getPath())
                : new File(activity.getCacheDir(), "takephoto_crop_" + System.currentTimeMillis() + ".jpg");
        write(cut, target, 95);
        return target.getAbsolutePath();
    }

    /**
     * Scales to the configured longer side and lowers the JPEG quality until the file fits the
     * configured size (quality stops at 10).
     */
    private String compress(String path, CompressConfig config) throws TException {
        Bitmap bitmap = decode(Uri.fromFile(new File(path)), config.getMaxPixel());
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (config.getMaxPixel() > 0 && longer > config.getMaxPixel()) {
            float scale = (float) config.getMaxPixel() / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (config.getMaxSize() > 0 && bytes.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File source = new File(path);
        File target = new File(activity.getCacheDir(), "takephoto_compress_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            bytes.writeTo(os);
        } catch (IOException e) {
            throw new TException("compress failed: " + e.getMessage());
        } finally {
            close(os);
        }
        return target.getAbsolutePath();
    }

    /**
     * Decodes the picture, sampled down when maxPixel is set, and turned upright when
     * TakePhotoOptions asks for it.
     */
    private Bitmap decode(Uri uri, int maxPixel) throws TException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(uri, bounds);
        int sample = 1;
        if (maxPixel > 0) {
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPixel) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = decodeStream(uri, options);
        if (bitmap == null) {
            throw new TException("cannot decode " + uri);
        }
        if (takePhotoOptions != null && takePhotoOptions.isCorrectImage() && "file".equals(uri.getScheme())) {
            int degrees = exifRotation(uri.getPath());
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return bitmap;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws TException {
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            throw new TException("cannot read " + uri + ": " + e.getMessage());
        } finally {
            close(in);
        }
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A file path for the picture: file URIs as they are, others copied into the cache.
     */
    private String toFile(Uri uri) throws TException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        File target = new File(activity.getCacheDir(), "takephoto_pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new TException("cannot read " + uri);
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            throw new TException("cannot read " + uri + ": " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
        return target.getAbsolutePath();
    }

    private static void write(Bitmap bitmap, File target, int quality) throws TException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            throw new TException("cannot write " + target + ": " + e.getMessage());
        } finally {
            close(os);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
