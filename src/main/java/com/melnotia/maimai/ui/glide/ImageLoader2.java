/*
 * Loads images through Glide. Every public load first calls canLoad, which unwraps the Context to
 * an Activity and refuses one that is finishing or destroyed; a context with no Activity behind
 * it, such as the application, always passes. Loads into a view bind the request to that view.
 * Loads into a callback use a target that discards the result, so the RequestListener or consumer
 * is the only receiver. getFile and clearCache skip canLoad: getFile uses the application from
 * Utils and blocks its caller, and clearCache splits its work between the main thread and a
 * worker.
 */
package com.melnotia.maimai.ui.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melnotia.log.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Image loading over Glide: into views (plain, with a placeholder, rounded, circular with a
 * border), into callbacks (bitmap, drawable, downloaded file), a look-up of the disk cache, and
 * clearing the caches. A model is anything Glide loads: a URL string, a Uri, a File, a drawable
 * resource id. Loads for an activity that is finishing or destroyed are dropped.
 */
public class ImageLoader2 {

    /**
     * Tag for the debug lines logged when a load is dropped or a cache look-up misses.
     */
    private static final String TAG = "ImageLoader2";
    /**
     * Upper bound on how long the cache look-up waits for its future.
     */
    private static final long CACHE_LOOKUP_TIMEOUT_MS = 3000;

    private ImageLoader2() {
    }

    public static void load(Context context, ImageView view, Object model) {
        if (!canLoad(context)) {
            return;
        }
        // Glide ties the request to the Activity's lifecycle when the context has one, and to the
        // application's otherwise.
        Glide.with(context).load(model).into(view);
    }

    public static void loadWithPlaceholder(Context context, ImageView view, Object model, @DrawableRes int placeholder) {
        if (!canLoad(context)) {
            return;
        }
        // The same drawable shows while loading and after a failure.
        Glide.with(context).load(model)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    public static void load(Context context, ImageView view, Object model, RequestListener<Bitmap> listener) {
        if (!canLoad(context)) {
            return;
        }
        // asBitmap makes the listener receive a Bitmap rather than a Drawable.
        Glide.with(context).asBitmap().load(model).listener(listener).into(view);
    }

    public static void loadImage(Context context, ImageView view, Object model, @DrawableRes int placeholder,
                                 RequestListener<Bitmap> listener) {
        if (!canLoad(context)) {
            return;
        }
        // Combines the bitmap load with the placeholder of loadWithPlaceholder; a listener that
        // returns true from its callback stops Glide from setting the view itself.
        Glide.with(context).asBitmap().load(model)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .listener(listener)
                .into(view);
    }

    /**
     * Centre-cropped, with corners rounded by radius pixels.
     */
    public static void loadRoundImage(Context context, ImageView view, Object model, int radius) {
        if (!canLoad(context)) {
            return;
        }
        // CenterCrop runs first, so the corners are cut on the cropped image. Glide's
        // RoundedCorners rejects a radius of 0 or less, hence the floor of 1.
        Glide.with(context).load(model)
                .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(Math.max(1, radius))))
                .into(view);
    }

    /**
     * Cropped to a circle with a ring of borderWidth pixels in the colour borderColorRes.
     */
    public static void loadWithBorder(Context context, ImageView view, Object model, @DrawableRes int placeholder,
                                      int borderWidth, int borderColorRes) {
        if (!canLoad(context)) {
            return;
        }
        // borderColorRes is a colour resource, resolved once here to an ARGB value.
        int borderColor = ContextCompat.getColor(context, borderColorRes);
        Glide.with(context).load(model)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder)
                        .transform(new CircleBorderTransformation(borderWidth, borderColor)))
                .into(view);
    }

    /**
     * Fetches the image as a bitmap; the listener hears the result on the main thread.
     */
    public static void loadBitmap(Context context, Object model, RequestListener<Bitmap> listener) {
        if (!canLoad(context)) {
            return;
        }
        // The view-less target keeps the request running, but its own callbacks are empty, so
        // without a listener the bitmap reaches no one.
        Glide.with(context).asBitmap().load(model).listener(listener).into(new IgnoringTarget<Bitmap>());
    }

    /**
     * Fetches the image as a drawable; the listener hears the result on the main thread.
     */
    public static void loadWithListener(Context context, Object model, RequestListener<Drawable> listener) {
        if (!canLoad(context)) {
            return;
        }
        Glide.with(context).load(model).listener(listener).into(new IgnoringTarget<Drawable>());
    }

    /**
     * Downloads the image into Glide's disk cache; the callback gets the file, or null when the
     * download fails.
     */
    public static void downloadFile(Context context, String url, final Utils.Consumer<File> callback) {
        if (!canLoad(context)) {
            return;
        }
        // downloadOnly stores the source in the disk cache and hands back the cached file without
        // decoding it.
        Glide.with(context).downloadOnly().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if (callback != null) {
                    callback.accept(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.accept(null);
                }
            }

            // Nothing to release: the file belongs to Glide's cache, not to this target.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * The file Glide's disk cache holds for the URL, or null when it is not cached. Nothing is
     * downloaded. Waits at most CACHE_LOOKUP_TIMEOUT_MS.
     */
    public static File getFile(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        // onlyRetrieveFromCache makes a miss fail instead of starting a download; submit returns a
        // future rather than binding the request to a target.
        final Future<File> future = Glide.with(Utils.getApp()).downloadOnly().load(url)
                .apply(new RequestOptions().onlyRetrieveFromCache(true))
                .submit();
        final File[] result = new File[1];
        // The future is read on a separate thread while the caller waits for that thread; a miss,
        // a failure or a timeout leaves result[0] null.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = future.get(CACHE_LOOKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (ExecutionException | java.util.concurrent.TimeoutException e) {
                    Logger.tag(TAG).d("not cached: %s", url);
                }
            }
        }, "ImageLoader2-cache");
        waiter.start();
        try {
            // The extra 500 ms lets the waiter finish after its own 3000 ms timeout, so the caller
            // waits about 3.5 s at most.
            waiter.join(CACHE_LOOKUP_TIMEOUT_MS + 500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Stops the request if it is still running.
        future.cancel(true);
        File file = result[0];
        // A cached path is returned only if the file is still on disk.
        return file != null && file.exists() ? file : null;
    }

    /**
     * Empties Glide's disk cache on the calling (background) thread and its memory cache on the
     * main thread.
     */
    public static void clearCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        // Glide requires clearMemory on the main thread and clearDiskCache off it. Each branch
        // runs the part its thread may run and hands the other part to the other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    glide.clearDiskCache();
                }
            }, "ImageLoader2-clear").start();
        } else {
            glide.clearDiskCache();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    glide.clearMemory();
                }
            });
        }
    }

    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        Activity activity = findActivity(context);
        // Only an Activity context is checked; application and service contexts pass.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            Logger.tag(TAG).d("load dropped, activity gone: %s", activity);
            return false;
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        // Walks getBaseContext through wrappers until an Activity appears, and returns null when
        // no Activity lies underneath.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A target for loads whose result goes to a RequestListener only.
     */
    private static class IgnoringTarget<T> extends CustomTarget<T> {
        /**
         * Empty because the caller's listener has already received the resource by the time this
         * runs.
         */
        @Override
        public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        }

        /**
         * There is no view to clear, and the resource is not held here.
         */
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /**
     * Centre-crops to a circle and draws a ring of the given width and colour on its edge.
     */
    private static class CircleBorderTransformation extends BitmapTransformation {

        /**
         * Goes into the disk key and the hash, so this transformation's cached results are kept
         * apart from other transformations'.
         */
        private static final String ID = "com.melnotia.maimai.ui.glide.CircleBorderTransformation";

        private final int borderWidth;
        private final int borderColor;

        CircleBorderTransformation(int borderWidth, int borderColor) {
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Crops a centred square as wide as the shorter side: a 200×100 source gives size 100,
            // x 50 and y 0.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            int x = (toTransform.getWidth() - size) / 2;
            int y = (toTransform.getHeight() - size) / 2;
            // Takes the bitmap from Glide's pool, which reuses a free one of that size when it
            // can. ARGB_8888 with alpha keeps the corners outside the circle transparent.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            result.setHasAlpha(true);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Shifting the shader by −x and −y moves the source's centred square to the canvas
            // origin, so the circle samples the middle of the image.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            if (borderWidth > 0) {
                Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(borderWidth);
                border.setColor(borderColor);
                // A stroke is centred on its path, so drawing at radius − width/2 keeps the whole
                // ring inside the bitmap. Example: size 100 and width 4 put the path at 48 and the
                // ring from 46 to 50.
                canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
            }
            // Detaches the canvas from the bitmap that goes back to Glide.
            canvas.setBitmap(null);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Width and colour go into the key, so a different ring is cached separately; the
            // string is hashed as UTF-8 bytes.
            messageDigest.update((ID + borderWidth + "," + borderColor).getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            // Two instances with equal width and colour count as the same transformation, so Glide
            // may share their cached results; equals, hashCode and the disk key all use these two
            // values.
            if (!(o instanceof CircleBorderTransformation)) {
                return false;
            }
            CircleBorderTransformation other = (CircleBorderTransformation) o;
            return other.borderWidth == borderWidth && other.borderColor == borderColor;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() * 31 + borderWidth * 17 + borderColor;
        }
    }
}
