// Stand-in for the YY Thunder voice SDK (com.yy.yylivesdk4cloud), which no public registry serves:
// the file player used for background music. On this host nothing is heard: the player opens the
// file, reads its length where the platform can tell it, and reports the end of play when that time
// has passed on the engine's looper.
package com.yy.yylivesdk4cloud;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class ThunderAudioFilePlayer {

    public interface IThunderAudioFilePlayerCallback {
        void onAudioFileVolume(long volume, long currentMs, long totalMs);

        void onAudioFilePlayEnd();
    }

    private final Handler handler;
    private IThunderAudioFilePlayerCallback callback;
    private String path;
    private long totalMs;
    private long playedMs;
    private long startedAt = -1;
    private int volume = 100;
    private boolean publish;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            startedAt = -1;
            playedMs = 0;
            if (callback != null) {
                callback.onAudioFilePlayEnd();
            }
        }
    };

    ThunderAudioFilePlayer(Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens a readable file; returns false when there is none at the path.
     */
    public boolean open(String path) {
        stop();
        if (path == null || !new File(path).canRead()) {
            this.path = null;
            this.totalMs = 0;
            return false;
        }
        this.path = path;
        this.totalMs = readDuration(path);
        return true;
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public void play() {
        if (path == null || startedAt >= 0) {
            return;
        }
        playedMs = 0;
        resume();
    }

    public void pause() {
        if (startedAt < 0) {
            return;
        }
        handler.removeCallbacks(endTask);
        playedMs += SystemClock.uptimeMillis() - startedAt;
        startedAt = -1;
    }

    public void resume() {
        if (path == null || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endTask, Math.max(0, totalMs - playedMs));
    }

    public void stop() {
        handler.removeCallbacks(endTask);
        startedAt = -1;
        playedMs = 0;
    }

    public long getTotalPlayTimeMS() {
        return totalMs;
    }

    public void setPlayVolume(int volume) {
        this.volume = volume;
    }

    public void enablePublish(boolean enable) {
        this.publish = enable;
    }

    public void setPlayerNotify(IThunderAudioFilePlayerCallback callback) {
        this.callback = callback;
    }
}
