package com.melnotia.maimai.log;

import android.content.Context;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.melnotia.log.Logger;
import com.melnotia.maimai.oss.FileNameGenerator;
import com.melnotia.maimai.oss.OssTransferListener;
import com.melnotia.maimai.oss.OssUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's trace log on disk: one file a day (log_yyyyMMdd.txt) in the app's log folder, one
 * line an item (time, kind, message id, content, two numbers). Items wait in memory until the
 * watcher writes them, once a second. At launch the files of earlier days are uploaded to OSS
 * and removed once uploaded.
 */
public class LogManager {

    private static final String TAG = "LogManager";
    /** Upload kind of a log file, in FileNameGenerator's numbering. */
    private static final int UPLOAD_TYPE_LOG = 10;
    private static final long FLUSH_INTERVAL_MS = 1000;

    private static volatile LogManager instance;

    private final List<String> pending = new ArrayList<>();
    private File logDir;
    private ScheduledExecutorService watcher;

    public static LogManager getInstance() {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * The log folder: the app's external files folder "log", else the internal one.
     */
    public synchronized void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        logDir = new File(base, "log");
        checkOrCreateLogFileDir();
    }

    /**
     * False when there is no folder yet (before init) or it cannot be made.
     */
    public synchronized boolean checkOrCreateLogFileDir() {
        if (logDir == null) {
            return false;
        }
        return logDir.isDirectory() || logDir.mkdirs();
    }

    public void insertLogItem(String type, long messageId, String content, int arg1, int arg2) {
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
                + '\t' + type + '\t' + messageId + '\t' + content + '\t' + arg1 + '\t' + arg2;
        synchronized (pending) {
            pending.add(line);
        }
    }

    /**
     * Starts the writer once; later calls do nothing.
     */
    public synchronized void startWatch() {
        if (watcher != null) {
            return;
        }
        watcher = Executors.newSingleThreadScheduledExecutor();
        watcher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, FLUSH_INTERVAL_MS, FLUSH_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void flush() {
        List<String> lines;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        if (!checkOrCreateLogFileDir()) {
            return;
        }
        Writer writer = null;
        try {
            writer = new FileWriter(fileOf(new Date()), true);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Logger.tag(TAG).error(e, "write log failed");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized File fileOf(Date day) {
        return new File(logDir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day) + ".txt");
    }

    /**
     * Uploads every log file but today's; each is removed once uploaded, and kept for the next
     * launch when the upload fails.
     */
    public void uploadLogWhenLaunch() {
        if (!checkOrCreateLogFileDir()) {
            return;
        }
        File today = fileOf(new Date());
        File[] files = logDir.listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (!file.isFile() || file.equals(today) || !file.getName().startsWith("log_")) {
                continue;
            }
            OssUploader.getInstance().upload(file.getAbsolutePath(), FileNameGenerator.buildFilePath(UPLOAD_TYPE_LOG),
                    new OssTransferListener() {
                        @Override
                        public void onStart(OSSAsyncTask task) {
                        }

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                        }

                        @Override
                        public void onSuccess(String url) {
                            file.delete();
                        }

                        @Override
                        public void onFailure(PutObjectRequest request, Throwable e) {
                            Logger.tag(TAG).warn("upload %s failed: %s", file.getName(), e);
                        }
                    });
        }
    }
}
