/*
 * Singleton wrapper around one ThunderEngine that handles room membership, microphone and speaker
 * volume, in-ear monitoring, voice effects and playback of a local audio file published into the
 * room. The engine is built on the first getInstance call. mCurChannel records the joined room,
 * with null or empty meaning none, and joinChannel and leaveChannel keep it in step with joinRoom
 * and leaveRoom. The file player is created lazily by startAudioMixing and destroyed by
 * stopAudioMixing, and the other mixing methods do nothing while it is absent.
 */
package io.agora.openacall;

import android.os.Looper;
import android.text.TextUtils;

import com.melnotia.log.Logger;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.core.app.ActivityNavigator;
import com.melnotia.maimai.common.util.MainThreadPoster;
import com.yy.yylivesdk4cloud.IThunderLogCallback;
import com.yy.yylivesdk4cloud.ThunderAudioFilePlayer;
import com.yy.yylivesdk4cloud.ThunderEngine;

import io.agora.openacall.model.MyEngineEventHandler;

public final class KitoAudioEngine {
    private static final String TAG = "KitoAudioEngine";
    public static KitoAudioEngine sInstance;
    private ThunderAudioFilePlayer mAudioPlayer;
    /**
     * Room currently joined: null before the first join, empty after leaveChannel, otherwise the
     * channel last passed to joinRoom.
     */
    private String mCurChannel;
    private MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private ThunderEngine mRtcEngine;

    private KitoAudioEngine() {
        // Debug and release builds use different application ids.
        String appId = ActivityNavigator.isDebugMode() ? "YOUR_TEST_APP_ID" : "YOUR_APP_ID";
        this.mRtcEngine = ThunderEngine.createWithLoop(AppContext.get(), appId, 0L, this.mEngineEventHandler.mRtcEventHandler, Looper.getMainLooper());
        this.mRtcEngine.setAudioVolumeIndication(250, 3, 0, 0);
        this.mRtcEngine.enableCaptureVolumeIndication(250, 3, 0, 0);
        this.mRtcEngine.setArea(1);
        this.mRtcEngine.setUse64bitUid(true);
        this.mRtcEngine.setRoomConfig(4);
        // The level argument is ignored, so every SDK log message is written to the app logger the
        // same way, as tag and message.
        ThunderEngine.setLogCallback(new IThunderLogCallback() {
            @Override
            public void onThunderLogWithLevel(int level, String tag, String message) {
                Logger.tag("KitoAudioEngine").log(tag + "：" + message);
            }
        });
    }

    /**
     * Double-checked locking on the class object, so racing first callers still construct the
     * engine only once.
     */
    public static KitoAudioEngine getInstance() {
        if (sInstance == null) {
            synchronized (KitoAudioEngine.class) {
                if (sInstance == null) {
                    sInstance = new KitoAudioEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * With no player yet the value is dropped, so the mixing volume has to be set after
     * startAudioMixing creates the player, as OpenCallManager.startAudioMixing does.
     */
    public void adjustAudioMixingVolume(int volume) {
        Logger.tag("KitoAudioEngine").d("adjustAudioMixingVolume: volume -> " + volume);
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.setPlayVolume(volume);
        }
    }

    public void adjustPlaybackSignalVolume(int volume) {
        Logger.tag("KitoAudioEngine").d("adjustPlaybackSignalVolume: volume -> " + volume);
        this.mRtcEngine.setLoudSpeakerVolume(volume);
    }

    public void adjustRecordingSignalVolume(int volume) {
        Logger.tag("KitoAudioEngine").d("adjustRecordingSignalVolume: volume -> " + volume);
        this.mRtcEngine.setMicVolume(volume);
    }

    public void disableEngine() {
        this.mRtcEngine.disableAudioEngine();
    }

    public void enableEngine() {
        this.mRtcEngine.enableAudioEngine();
    }

    public long getAudioMixingDuration() {
        // Reports 0 when no player exists; OpenCallManager.closeAudio treats a positive result as
        // a loaded file.
        return this.mAudioPlayer != null ? (long) this.mAudioPlayer.getTotalPlayTimeMS() : 0;
    }

    public String getChannel() {
        return this.mCurChannel;
    }

    public void joinChannel(String token, String channel, long uid) {
        Logger.tag("KitoAudioEngine").d("joinChannel: channel -> " + channel + " , uid -> " + uid);
        // Switching rooms leaves the current one first; leaveChannel ignores its argument and
        // leaves whatever room is current.
        if (!TextUtils.equals(this.mCurChannel, channel)) {
            leaveChannel(channel);
        }
        // Re-checked after leaving: when the requested room is already current, nothing is sent to
        // the engine and only a log line is written.
        if (!TextUtils.equals(this.mCurChannel, channel)) {
            this.mCurChannel = channel;
            this.mRtcEngine.enableLoudspeaker(true);
            // The uid reaches the engine as decimal text, e.g. 123456789012 becomes
            // "123456789012"; a null token throws here.
            this.mRtcEngine.joinRoom(token.getBytes(), channel, "" + uid);
            return;
        }
        Logger.tag("KitoAudioEngine").d("joinChannel has in channel return");
    }

    public void leaveChannel(String channel) {
        Logger.tag("KitoAudioEngine").d("leaveChannel: channel -> " + channel);
        // In-ear monitoring is switched off before leaving, and the name is reset to empty so a
        // later join to the same room is not treated as already joined.
        if (!TextUtils.isEmpty(this.mCurChannel)) {
            setEnableInEarMonitor(false);
            this.mRtcEngine.leaveRoom();
            this.mCurChannel = "";
        }
    }

    public void muteLocalAudioStream(boolean mute) {
        Logger.tag("KitoAudioEngine").d("muteLocalAudioStream: mute -> " + mute);
        this.mRtcEngine.stopLocalAudioStream(mute);
    }

    public void muteRemoteAudioStream(long uid, boolean muted) {
        Logger.tag("KitoAudioEngine").d("muteRemoteAudioStream：uid -> " + uid + " , muted-> " + muted);
        this.mRtcEngine.stopRemoteAudioStream("" + uid, muted);
    }

    public void pauseAudioMixing() {
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.pause();
        }
    }

    public void resumeAudioMixing() {
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.resume();
        }
    }

    public void setAudioProfile(int profile, int scenario) {
        Logger.tag("KitoAudioEngine").d("setAudioProfile：profile -> " + profile + " , scenario-> " + scenario);
        this.mRtcEngine.setAudioConfig(profile, 0, scenario);
    }

    public void setAudioSourceType(int sourceType) {
        this.mRtcEngine.setAudioSourceType(sourceType);
    }

    public void setEnableInEarMonitor(boolean enable) {
        Logger.tag("KitoAudioEngine").d("setEnableInEarMonitor: enable -> " + enable);
        this.mRtcEngine.setEnableInEarMonitor(enable);
    }

    public void setEnableSpeakerphone(boolean enable) {
        Logger.tag("KitoAudioEngine").d("setEnableSpeakerphone: enable -> " + enable);
        this.mRtcEngine.enableLoudspeaker(enable);
    }

    public void startAudioMixing(String filePath) {
        Logger.tag("KitoAudioEngine").d("startAudioMixing: filePath -> " + filePath);
        // The player is created once and reused for each new file until stopAudioMixing destroys
        // it; if open fails nothing plays but the player is kept.
        if (this.mAudioPlayer == null) {
            this.mAudioPlayer = this.mRtcEngine.createAudioFilePlayer();
        }
        if (this.mAudioPlayer.open(filePath)) {
            this.mAudioPlayer.play();
            this.mAudioPlayer.enablePublish(true);
            this.mAudioPlayer.setPlayerNotify(new ThunderAudioFilePlayer.IThunderAudioFilePlayerCallback() {
                @Override
                public void onAudioFileVolume(long volume, long currentMs, long totalMs) {
                }

                @Override
                public void onAudioFilePlayEnd() {
                    // End of playback is moved to the main thread and reported to OpenCallManager
                    // as event 19, which it turns into MixAudioState.finish for its listeners.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            OpenCallManager.getInstance().onExtraCallback(19);
                        }
                    });
                }
            });
        }
    }

    public void stopAudioMixing() {
        // The player is stopped and unpublished before the engine destroys it; clearing the field
        // lets the next startAudioMixing create a fresh one and turns the other mixing calls into
        // no-ops.
        if (this.mAudioPlayer != null) {
            this.mAudioPlayer.stop();
            this.mAudioPlayer.enablePublish(false);
            this.mRtcEngine.destroyAudioFilePlayer(this.mAudioPlayer);
            this.mAudioPlayer = null;
        }
    }

    // Styles above 100 select a sound effect, other non-zero values a voice changer.
    public void switchSoundEffectStyle(int style) {
        Logger.tag("KitoAudioEngine").d("switchSoundEffectStyle: style -> " + style);
        // Sound effect and voice changer are exclusive, each branch resetting the other to 0.
        // Example: 103 clears the voice changer and sets sound effect 3; 5 clears the sound effect
        // and sets voice changer 5; 0 clears both. Only the last two digits reach setSoundEffect,
        // so 205 also gives effect 5.
        if (style > 100) {
            this.mRtcEngine.setVoiceChanger(0);
            this.mRtcEngine.setSoundEffect(style % 100);
        } else if (style == 0) {
            this.mRtcEngine.setVoiceChanger(0);
            this.mRtcEngine.setSoundEffect(0);
        } else {
            this.mRtcEngine.setSoundEffect(0);
            this.mRtcEngine.setVoiceChanger(style);
        }
    }
}
