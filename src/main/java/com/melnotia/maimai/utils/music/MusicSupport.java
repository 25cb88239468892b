package com.melnotia.maimai.utils.music;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.blankj.utilcode.util.Utils;

/**
 * Background music facts for the room music feature.
 */
public class MusicSupport {

    /**
     * True while any app plays music (e.g. the room's background music).
     */
    public static boolean isPlaying() {
        AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * True on Meizu phones, whose system needs the tip about letting music play in the
     * background before the music page opens.
     */
    public static boolean isSupported() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }
}
