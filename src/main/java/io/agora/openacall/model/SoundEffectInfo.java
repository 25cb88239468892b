package io.agora.openacall.model;

/**
 * One voice effect of the room's sound effect panel. soundEffect is the engine style
 * (KitoAudioEngine.switchSoundEffectStyle): 0 is none, 1..100 a voice changer, above 100 a sound
 * effect.
 */
public class SoundEffectInfo {
    private final int soundEffect;
    private final int soundDrawable;
    private final int nameRes;

    public SoundEffectInfo(int soundEffect, int soundDrawable, int nameRes) {
        this.soundEffect = soundEffect;
        this.soundDrawable = soundDrawable;
        this.nameRes = nameRes;
    }

    public int getSoundEffect() {
        return soundEffect;
    }

    public int getSoundDrawable() {
        return soundDrawable;
    }

    public int getNameRes() {
        return nameRes;
    }
}
