package com.melnotia.maimai.module.mix;

import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.agora.openacall.OpenCallManager;

/**
 * The music a seated user plays into the room (the voice engine mixes it into their stream): the
 * user's song list, the song playing, and whether mixing is on. The list holds the audio files the
 * user added from the device (SearchAudioActivity) and the files in the app's music folder.
 */
public class MixManager {
    private static final String TAG = "MixManager";
    private static final String KEY_SONGS = "CacheKey_MixSongs";
    private static MixManager instance;

    private final List<String> songs = new ArrayList<>();
    private boolean enabled;
    private boolean paused;
    private int currentIndex = -1;

    public static synchronized MixManager getInstance() {
        if (instance == null) {
            instance = new MixManager();
        }
        return instance;
    }

    /**
     * Called once at start: reads the saved song list.
     */
    public static void init() {
        getInstance().preload();
    }

    /**
     * Reads the song list again: the saved entries that still exist, then the app's music folder.
     */
    public synchronized void preload() {
        Set<String> paths = new LinkedHashSet<>();
        String saved = SpUtils.getString(Utils.getApp(), KEY_SONGS, "");
        for (String path : saved.split("\n")) {
            if (path.length() > 0 && new File(path).isFile()) {
                paths.add(path);
            }
        }
        File dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        String current = getCurrentSong();
        songs.clear();
        songs.addAll(paths);
        currentIndex = current == null ? -1 : songs.indexOf(current);
        Logger.tag(TAG).d("preload songs: " + songs.size());
    }

    public synchronized List<String> getSongs() {
        return Collections.unmodifiableList(new ArrayList<>(songs));
    }

    /**
     * Adds a device file to the list (kept across starts).
     */
    public synchronized void addSong(String path) {
        if (path == null || songs.contains(path)) {
            return;
        }
        songs.add(path);
        save();
    }

    /**
     * Plays song index of the list into the room.
     */
    public synchronized boolean play(int index) {
        if (index < 0 || index >= songs.size()) {
            return false;
        }
        currentIndex = index;
        enabled = true;
        paused = false;
        AppState.showMixPlay = true;
        OpenCallManager.getInstance().startAudioMixing(songs.get(index));
        return true;
    }

    /**
     * The song after the current one (the first after the last); false with an empty list.
     */
    public synchronized boolean playNext() {
        if (songs.isEmpty()) {
            return false;
        }
        return play(currentIndex + 1 >= songs.size() ? 0 : currentIndex + 1);
    }

    public synchronized void pause() {
        if (enabled && !paused) {
            paused = true;
            OpenCallManager.getInstance().pauseAudioMixing();
        }
    }

    public synchronized void resume() {
        if (enabled && paused) {
            paused = false;
            OpenCallManager.getInstance().resumeAudioMixing();
        }
    }

    /**
     * Stops the music; the song stays chosen for the next play.
     */
    public synchronized void stop() {
        if (enabled) {
            OpenCallManager.getInstance().stopAudioMixing();
        }
        enabled = false;
        paused = false;
    }

    /**
     * false stops the music (leaving the room or the seat, logging out); true only allows it.
     */
    public synchronized void setEnabled(boolean enabled) {
        if (!enabled) {
            stop();
            AppState.showMixPlay = false;
        }
    }

    public synchronized boolean isMixEnabled() {
        return enabled;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public synchronized String getCurrentSong() {
        return currentIndex >= 0 && currentIndex < songs.size() ? songs.get(currentIndex) : null;
    }

    public void setVolume(int volume) {
        OpenCallManager.getInstance().setMixVoice(volume);
        OpenCallManager.getInstance().adjustAudioMixingVolume(volume);
    }

    public int getVolume() {
        return OpenCallManager.getInstance().getMixVoice();
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (String song : songs) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(song);
        }
        SpUtils.putString(Utils.getApp(), KEY_SONGS, sb.toString());
    }
}
