package io.agora.openacall;

import com.blankj.utilcode.util.Utils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.agora.openacall.model.SoundEffectInfo;

/**
 * The voice effect chosen in the room (the sound effect panel). The choice is kept in the
 * preferences and applied to the engine while the voice feature is on.
 */
public class SoundEffectManager {
    private static final String TAG = "SoundEffectManager";
    private static final String KEY_SOUND_EFFECT = "CacheKey_SoundEffect";
    private static volatile SoundEffectManager instance;

    private final List<SoundEffectInfo> effects = new ArrayList<>();
    private SoundEffectInfo effectInfo;

    private SoundEffectManager() {
        effects.add(new SoundEffectInfo(0, R.drawable.ic_chat_room_sound, R.string.sound_effect_none));
        effects.add(new SoundEffectInfo(1, R.drawable.ic_chat_room_sound, R.string.sound_effect_uncle));
        effects.add(new SoundEffectInfo(2, R.drawable.ic_chat_room_sound, R.string.sound_effect_girl));
        effects.add(new SoundEffectInfo(3, R.drawable.ic_chat_room_sound, R.string.sound_effect_child));
        effects.add(new SoundEffectInfo(101, R.drawable.ic_chat_room_sound, R.string.sound_effect_ktv));
        effects.add(new SoundEffectInfo(102, R.drawable.ic_chat_room_sound, R.string.sound_effect_hall));
        effectInfo = effects.get(0);
    }

    public static SoundEffectManager get() {
        if (instance == null) {
            synchronized (SoundEffectManager.class) {
                if (instance == null) {
                    instance = new SoundEffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the saved effect; an unknown saved value falls back to no effect.
     */
    public void initSoundEffectConfig() {
        int saved = SpUtils.getInt(Utils.getApp(), KEY_SOUND_EFFECT, 0);
        effectInfo = find(saved);
        Logger.tag(TAG).d("initSoundEffectConfig: " + effectInfo.getSoundEffect());
    }

    public List<SoundEffectInfo> getEffects() {
        return Collections.unmodifiableList(effects);
    }

    public SoundEffectInfo getEffectInfo() {
        return effectInfo;
    }

    /**
     * Chooses an effect and lets the engine play it at once, so the user hears the preview.
     */
    public void selectEffect(SoundEffectInfo info) {
        if (info == null) {
            return;
        }
        effectInfo = info;
        OpenCallManager.getInstance().switchSoundEffectStyle(info.getSoundEffect());
    }

    /**
     * Preview: the user hears their own voice with the effect.
     */
    public void openPlayBack() {
        OpenCallManager.getInstance().openSoundEffectPlayback();
    }

    public void closePlayBack() {
        OpenCallManager.getInstance().closeSoundEffectPlayback();
    }

    /**
     * Saves the chosen effect and applies it to the engine, or clears the style while the voice
     * feature is off.
     */
    public void updateSoundConfig() {
        SpUtils.putInt(Utils.getApp(), KEY_SOUND_EFFECT, effectInfo.getSoundEffect());
        if (CacheUtils.isVoiceFeatureOn()) {
            OpenCallManager.getInstance().switchSoundEffectStyle(effectInfo.getSoundEffect());
        } else {
            OpenCallManager.getInstance().switchSoundEffectStyle(0);
        }
    }

    private SoundEffectInfo find(int soundEffect) {
        for (SoundEffectInfo info : effects) {
            if (info.getSoundEffect() == soundEffect) {
                return info;
            }
        }
        return effects.get(0);
    }
}
