/*
 * Persistent subclass of MixPlayMode: its getter and setter read and write the "mixPlayMode" key
 * in the "AppConfig" store instead of the field. Its static initializer registers the singleton
 * with PreferenceManager2 under MixPlayMode.class, so registration happens when this class is
 * first initialized.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.preference.ClassSaver;
import com.melnotia.maimai.preference.PreferenceManager2;
import com.melnotia.maimai.common.storage.preference.PreferenceStore;

public final class MixPlayModePreference extends MixPlayMode implements ClassSaver {
    static {
        PreferenceManager2.register(MixPlayMode.class, get());
    }

    private static MixPlayModePreference sPreference;

    private MixPlayModePreference() {
    }

    public static MixPlayModePreference get() {
        if (sPreference == null) {
            synchronized (MixPlayModePreference.class) {
                if (sPreference == null) {
                    sPreference = new MixPlayModePreference();
                }
            }
        }
        return sPreference;
    }


    @Override
    int getMixPlayMode() {
        // The inherited field, MODE_LIST unless changed on this object, is the fallback when the
        // key is absent; the stored value is cast to int.
        int mode = (int) PreferenceStore.get("AppConfig", "mixPlayMode", super.getMixPlayMode());
        return mode;
    }

    @Override
    void setMixPlayMode(int mixPlayMode) {
        PreferenceStore.put("AppConfig", "mixPlayMode", mixPlayMode);
    }

    /**
     * Copies a plain MixPlayMode's mode into storage; any other object is ignored.
     */
    @Override
    public <T> void saveClass(T ins) {
        if (!(ins instanceof MixPlayMode)) {
            return;
        }
        MixPlayMode mixPlayMode = (MixPlayMode) ins;
        setMixPlayMode(mixPlayMode.getMixPlayMode());
    }


}
