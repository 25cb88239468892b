/*
 * Holds the play mode, one of the three MODE constants; the static getMode and setMode go through
 * PreferenceManager2.getOrCreate for this class rather than any local instance.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.preference.PreferenceManager2;

public class MixPlayMode {
    public static final int MODE_LIST = 1;//列表播放
    public static final int MODE_RANDOM = 2;//随机播放
    public static final int MODE_SINGLE = 3;//单曲循环

    /**
     * MODE_LIST also serves as the fallback that MixPlayModePreference uses when nothing is
     * stored.
     */
    private int mixPlayMode = MODE_LIST;

    public static int getMode() {
        return PreferenceManager2.getOrCreate(MixPlayMode.class).getMixPlayMode();
    }

    public static void setMode(int mode) {
        PreferenceManager2.getOrCreate(MixPlayMode.class).setMixPlayMode(mode);
    }

    int getMixPlayMode() {
        return mixPlayMode;
    }

    void setMixPlayMode(int mixPlayMode) {
        this.mixPlayMode = mixPlayMode;
    }
}
