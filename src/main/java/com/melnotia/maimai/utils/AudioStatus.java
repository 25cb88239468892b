package com.melnotia.maimai.utils;

import android.content.Context;
import android.media.AudioManager;

import com.blankj.utilcode.util.Utils;

/**
 * The phone's audio output state.
 */
public class AudioStatus {

    /**
     * True while a wired headset or a Bluetooth headset/earphone is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isEarphoneConnected() {
        AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn();
    }
}
