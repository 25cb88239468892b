/*
 * Holds shared constant keys, flag and state values, and volume bounds, plus methods that build
 * per-user preference keys by appending UserInfoHelper.getUid2() and that build the image
 * directory path under AppState.appDataDir.
 */
package com.melnotia.maimai;

public class AppConstants {

    public static final int flagOff = 0;
    public static final int flagOn = 1;

    /**
     * 声音
     */
    public static String notifyVoiceKey() {
        // The key is rebuilt on every call, so a value written under one uid is read back under a
        // different key once getUid2 returns another value; keep calling the method rather than
        // caching its result in a field.
        return "voice" + UserInfoHelper.getUid2();
    }

    /**
     * The uid of the user logged in at the time of the call is appended, so each user has keys of
     * his own.
     */
    public static String notifyVibrateKey() {
        return "vibrate" + UserInfoHelper.getUid2();
    }

    /**
     * Uses the same per-user suffix as the voice and vibrate keys, so these three settings are
     * kept apart for each uid.
     */
    public static String notifyOpenRoomKey() {
        return "open_room" + UserInfoHelper.getUid2();
    }

    public static final String currentVolumeKey = "current_volume";
    public static final String lastVolumeKey = "last_volume";

    public static final int defaultVolume = 20;//默认音量


    public static final int maxVolume = 100;//最大音量

    public static final int defaultMixVolume = 50;//默认音量

    public static final String floatSwitchKey = "FLOAT_SWITCH";
    public static final String receivePushKey = "receive_push";

    public static final String showGuideNotifyKey = "showGuideNotify";

    public static final String showGiftGuideKey = "showGiftGuide";

    public static final String showVoiceListGuideKey = "ShowVoiceListGuide";

    /**
     * stateOff and stateOn hold the same 0 and 1 values as flagOff and flagOn.
     */
    public static final int stateOff = 0;
    public static final int stateOn = 1;

    public static final String soundNoticeKey = "soundNotice";

    public static final String titleKey = "title";
    public static final String imgPathSuffix = "/img/";
    public static final String foregroundKey = "Fore_Ground";

    /**
     * The result ends with a slash, so a file name can be appended directly, for example
     * appDataDir + "/img/" + name.
     */
    public static String getImgPath() {
        return AppState.appDataDir + imgPathSuffix;
    }
}
