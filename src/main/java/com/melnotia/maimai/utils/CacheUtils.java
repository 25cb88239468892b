package com.melnotia.maimai.utils;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.net.model.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/**
 * Objects kept as JSON files in the app's cache directory (one file a key), the size and
 * clearing of the app's caches, and the room switches of the stored app config.
 */
public class CacheUtils {

    private static final String DIR_NAME = "object_cache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Creates the cache directory ahead of the first save.
     */
    @WorkerThread
    public static void init() {
        File dir = cacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @WorkerThread
    public static void save(Object object, String key) {
        if (object == null) {
            delete(key);
            return;
        }
        write(key, JsonUtils.toJson(object));
    }

    /**
     * The object saved under key, or null when nothing (or something unreadable) is saved.
     */
    @WorkerThread
    public static <T> T load(Class<T> clazz, String key) {
        return JsonUtils.fromJson(read(key), clazz);
    }

    @WorkerThread
    public static <T> void putList(List<T> list, String key) {
        save(list, key);
    }

    /**
     * The list saved under key, or null when nothing is saved.
     */
    @WorkerThread
    public static <T> List<T> getList(Class<T> clazz, String key) {
        return JsonUtils.fromJson(read(key), TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    /**
     * Size of the internal and external cache directories, e.g. "0B", "12.5KB", "3.2MB".
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        size += sizeOf(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes the contents of the internal and external cache directories.
     */
    @WorkerThread
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Whether the stored app config lets room users change their voice with sound effects.
     */
    public static boolean isVoiceFeatureOn() {
        AppConfig config = AppState.currentAppConfig;
        return config != null && config.soundEffectEnabled;
    }

    /**
     * Whether users who speak without a seat are muted.
     */
    public static boolean isLeaveMicOpen() {
        AppConfig config = AppState.currentAppConfig;
        return config != null && config.leaveMicOpen;
    }

    /**
     * Whether uid is on the room's list of users who are never muted for speaking without a seat.
     */
    public static boolean isInWhiteList(long uid, long roomId) {
        AppConfig config = AppState.currentAppConfig;
        if (config == null || config.leaveMicWhiteList == null) {
            return false;
        }
        List<Long> uids = config.leaveMicWhiteList.get(roomId);
        return uids != null && uids.contains(uid);
    }

    private static File cacheDir() {
        return new File(Utils.getApp().getCacheDir(), DIR_NAME);
    }

    private static File fileOf(String key) {
        // The key becomes a file name, so it is hashed to stay a valid one.
        return new File(cacheDir(), JsonUtils.md5(key));
    }

    private static synchronized void write(String key, String text) {
        File dir = cacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File target = fileOf(key);
        File temp = new File(dir, target.getName() + ".tmp");
        OutputStream os = null;
        try {
            os = new FileOutputStream(temp);
            os.write(text.getBytes(UTF_8));
            os.close();
            os = null;
            if (!temp.renameTo(target)) {
                target.delete();
                temp.renameTo(target);
            }
        } catch (IOException e) {
            temp.delete();
        } finally {
            closeQuietly(os);
        }
    }

    private static synchronized String read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            int n;
            while (offset < buffer.length && (n = is.read(buffer, offset, buffer.length - offset)) > 0) {
                offset += n;
            }
            return new String(buffer, 0, offset, UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(is);
        }
    }

    private static synchronized void delete(String key) {
        fileOf(key).delete();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.ENGLISH, "%.1fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.ENGLISH, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
