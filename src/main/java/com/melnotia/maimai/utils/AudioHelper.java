package com.melnotia.maimai.utils;

import android.content.Context;
import android.media.AudioManager;

import com.blankj.utilcode.util.Utils;

/**
 * Audio routing for voice rooms.
 */
public class AudioHelper {

    /**
     * Routes voice to the earphone when one is connected, otherwise to the loudspeaker.
     */
    public static void resetAudioRoute() {
        AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.setSpeakerphoneOn(!AudioStatus.isEarphoneConnected());
    }
}
