/*
 * Drives a voice chat room on top of the KitoAudioEngine singleton. It joins and leaves rooms,
 * opens and closes the microphone according to user and seat state, sets playback, recording and
 * mixing volumes, and fans engine events out to registered ChatRoomCallback listeners. Engine
 * events arrive in onExtraCallback as integer type codes and become speaker lists, mixing-finished
 * notices or headset routing changes. Playback volumes persist through SpUtils under
 * current_volume and last_volume, while the mix volume lives in AppState.mixVoice.
 */
package io.agora.openacall;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melnotia.log.Logger;
import com.melnotia.maimai.ChatRoomCallback;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.MixAudioState;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.event.EventMessages;
import com.melnotia.maimai.holder.RoomEvents;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.utils.AudioStatus;
import com.melnotia.maimai.utils.CacheUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils;
import com.yy.yylivesdk4cloud.ThunderEventHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpenCallManager {
    private static final String TAG = "OpenCallManager";
    public static final int Volume_RecordSignal_Min = 0;
    public static final int Volume_RecordSignal_Normal = 200;
    private static OpenCallManager instance;
    private static final Object object = new Object();
    /**
     * Network quality of the local user, reset to 0 on join and leave and updated only by
     * onNetworkQuality.
     */
    private int rxQuality;
    private int txQuality;
    /**
     * Listeners are held weakly; entries whose referent was collected are skipped during dispatch
     * and left in the list.
     */
    private List<WeakReference<ChatRoomCallback>> mWeakChatRoomCallBacks = new ArrayList();
    /**
     * Last routing passed to notifyHeadsetPlugged, -1 until the first report; volatile so the next
     * caller sees the latest write.
     */
    private volatile int mAudioRouting = -1;

    private KitoAudioEngine agoraWorker() {
        return KitoAudioEngine.getInstance();
    }

    /**
     * Double-checked locking on the private lock object gives one shared instance.
     */
    public static OpenCallManager getInstance() {
        if (instance == null) {
            synchronized (object) {
                if (instance == null) {
                    instance = new OpenCallManager();
                }
            }
        }
        return instance;
    }

    private void handleOnMixAudioStateChange(MixAudioState mixAudioState) {
        // The list is iterated directly, so a listener must not register or unregister from inside
        // this callback.
        for (WeakReference<ChatRoomCallback> weakReference : this.mWeakChatRoomCallBacks) {
            if (!(weakReference == null || weakReference.get() == null)) {
                ((ChatRoomCallback)weakReference.get()).onMixAudioStateChanged(mixAudioState);
            }
        }
    }

    private void handleOnUserSpeak(List<Long> list) {
        // An empty speaker list is not delivered, so listeners are called only when someone spoke.
        if (list.size() <= 0) {
            return;
        }
        for (WeakReference<ChatRoomCallback> weakReference : this.mWeakChatRoomCallBacks) {
            if (weakReference != null && weakReference.get() != null) {
                ((ChatRoomCallback)weakReference.get()).onUsersSpeaking(list);
            }
        }
    }

    private void initAudioProfile(int musicTimbre) {
        agoraWorker().setAudioProfile(this.musicTimbre2AudioProfile(musicTimbre), 0);
    }

    /**
     * Timbre 1 maps to profile 1, timbre 10 to profile 3, and any other value, 0 included, to
     * profile 2; initAudioProfile sends the result with scenario 0.
     */
    private int musicTimbre2AudioProfile(int musicTimbre) {
        if (musicTimbre != 1) {
            if (musicTimbre != 10) {
                return 2;
            }
            return 3;
        }
        return 1;
    }

    public void adjustAudioMixingVolume(int volume) {
        this.agoraWorker().adjustAudioMixingVolume(volume);
    }

    public void adjustPlaybackSignalVolume(int volume) {
        this.agoraWorker().adjustPlaybackSignalVolume(volume);
    }

    public void adjustRecordingSignalVolume(int volume) {
        this.agoraWorker().adjustRecordingSignalVolume(volume);
    }

    /**
     * The engine is disabled before the profile changes and re-enabled only when enable is true,
     * so false leaves audio off; the second argument is not read.
     */
    public void changeSQ(boolean enable, boolean unused, int musicTimbre) {
        this.agoraWorker().disableEngine();
        this.initAudioProfile(musicTimbre);
        if (enable) {
            this.agoraWorker().setAudioSourceType(2);
            this.agoraWorker().enableEngine();
        }
    }

    public void closeAudio() {
        // Stored volume and playback go to 0; the mixing volume is zeroed only when a file is
        // loaded, since with no player the engine ignores it.
        this.setCurrentVoice(0);
        this.adjustPlaybackSignalVolume(0);
        if (this.getAudioMixingDuration() > 0L) {
            this.adjustAudioMixingVolume(0);
        }
    }

    public void closeSoundEffectPlayback() {
        this.agoraWorker().setEnableInEarMonitor(false);
    }

    public void closeVoice() {
        this.closeVoice(true);
    }

    public void closeVoice(boolean unused) {
        Logger.tag(TAG).d("closeVoice ");
        // The local stream is muted only when no earphone is connected, while in-ear monitoring is
        // switched off in every case; the flag is not read.
        if (!AudioStatus.isEarphoneConnected()) {
            this.agoraWorker().muteLocalAudioStream(true);
        }
        this.agoraWorker().setEnableInEarMonitor(false);
    }

    public long getAudioMixingDuration() {
        return this.agoraWorker().getAudioMixingDuration();
    }

    public String getCurrentAgoraChannel() {
        return this.agoraWorker().getChannel();
    }

    public int getCurrentVoice() {
        // Both stored volumes default to 100 when never written.
        return SpUtils.getInt(Utils.getApp(), "current_volume", 100);
    }

    public int getLastVoice() {
        return SpUtils.getInt(Utils.getApp(), "last_volume", 100);
    }

    public int getMixVoice() {
        return AppState.mixVoice.get();
    }

    public int getRxQuality() {
        return this.rxQuality;
    }

    public int getTxQuality() {
        return this.txQuality;
    }

    public void joinChannel(String token, String channel, int musicTimbre) {
        // An empty token or channel, or the room already joined, makes the call a no-op that keeps
        // the current profile and quality values.
        if (TextUtils.isEmpty((CharSequence)token) || TextUtils.isEmpty((CharSequence)channel)) {
            return;
        }
        if (TextUtils.equals((CharSequence)this.agoraWorker().getChannel(), (CharSequence)channel)) {
            Logger.tag(TAG).d("joinChannel is equals return");
            return;
        }
        // The profile is applied before the join; the engine itself leaves any other current room
        // inside joinChannel.
        this.initAudioProfile(musicTimbre);
        long uid = UserInfoHelper.getUid2();
        this.agoraWorker().joinChannel(token, channel, uid);
        this.rxQuality = 0;
        this.txQuality = 0;
    }

    public void leaveChannel() {
        this.agoraWorker().leaveChannel(this.agoraWorker().getChannel());
        // openVoice proceeds unforced only while this flag is true.
        AppState.channelLeft = true;
        this.rxQuality = 0;
        this.txQuality = 0;
    }

    public void leaveChannel(String channel) {
        // Leaves only when the given name is the current room, so a request naming another room
        // leaves the current one untouched.
        if (TextUtils.equals((CharSequence)channel, (CharSequence)this.agoraWorker().getChannel())) {
            this.leaveChannel();
        }
    }

    public void muteRemoteAudioStream(long uid, boolean muted) {
        this.agoraWorker().muteRemoteAudioStream(uid, muted);
    }

    public void notifyHeadsetPlugged(int audioRouting) {
        Logger.tag(TAG).d("notifyHeadsetPlugged " + audioRouting + " | mAudioRouting : " + this.mAudioRouting);
        // The loudspeaker is switched on only for a change into routing 1 from 0 or 3: 0 then 1
        // switches, while 1 then 1 or -1 then 1 does not. The new routing is stored either way.
        if (audioRouting == 1 && (this.mAudioRouting == 0 || this.mAudioRouting == 3)) {
            this.switchSpeaker();
        }
        this.mAudioRouting = audioRouting;
    }

    public void onDestroy() {
        this.leaveChannel();
    }

    public void onExtraCallback(int type, Object ... args) {
        // Type 8 carries an AudioVolumeInfo array in args[0], 18 an Integer routing in args[0],
        // and 19 marks the end of the mixed file; 13 and all other codes do nothing.
        if (type != 13) {
            if (type != 18) {
                if (type != 19) {
                    switch (type) {
                        default: {
                            return;
                        }
                        case 8: {
                            ThunderEventHandler.AudioVolumeInfo[] volumeInfos = (ThunderEventHandler.AudioVolumeInfo[])args[0];
                            ArrayList<Long> speakers = new ArrayList<Long>();
                            for (ThunderEventHandler.AudioVolumeInfo audioVolumeInfo : volumeInfos) {
                                long uid = Long.valueOf(audioVolumeInfo.uid);
                                int volume = audioVolumeInfo.volume;
                                // uid 0 stands for the local user
                                if (uid == 0L) {
                                    // Volumes below 5 do not count as speaking, and the local
                                    // entry is reported under the user's own uid. Example: {0:12,
                                    // 42:3, 77:9} yields [own uid, 77].
                                    if (volume >= 5) {
                                        speakers.add(UserInfoHelper.getUid2());
                                        Logger.tag(TAG).d("AudioVolumeInfo id:" + UserInfoHelper.getUid2());
                                    }
                                } else if (volume >= 5) {
                                    speakers.add(uid);
                                    Logger.tag(TAG).d("AudioVolumeInfo id:" + uid);
                                }
                            }
                            this.handleOnUserSpeak(speakers);
                            return;
                        }
                    }
                }
                this.handleOnMixAudioStateChange(MixAudioState.finish);
                return;
            }
            // args[0] must be an Integer, unboxed here for notifyHeadsetPlugged.
            this.notifyHeadsetPlugged((Integer)args[0]);
            return;
        }
    }

    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
        String message = "onJoinChannelSuccess channel: " + channel + " uid: " + uid + " elapsed: " + elapsed;
        Logger.tag(TAG).d(message);
        EventMessages.post(new RoomEvents.NotificationRecord(channel, uid, elapsed));
    }

    public void onNetworkQuality(String uidText, int txQuality, int rxQuality) {
        try {
            // Only the uid 0 entry updates the stored quality; a uidText that is not a number is
            // caught, its stack trace printed and the values kept.
            long uid = Long.valueOf(uidText);
            if (uid == 0L) {
                this.txQuality = txQuality;
                this.rxQuality = rxQuality;
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    public void openAudio(int volume) {
        // Non-positive volumes become 0 for both playback and the stored volume; e.g. -5 stores 0.
        if (volume <= 0) {
            this.adjustPlaybackSignalVolume(0);
            this.setCurrentVoice(0);
            return;
        }
        this.adjustPlaybackSignalVolume(volume);
        this.setCurrentVoice(volume);
    }

    public void openSoundEffectPlayback() {
        this.agoraWorker().setEnableInEarMonitor(true);
    }

    public void openVoice() {
        this.openVoice(false, false);
    }

    public void openVoice(boolean ignoreSeat) {
        this.openVoice(ignoreSeat, false);
    }

    public void openVoice(boolean ignoreSeat, boolean force) {
        Logger.tag(TAG).d("openVoice");
        // Unforced calls need AppState.channelLeft and a user not marked silent, and unless
        // ignoreSeat is set they stop when the user's seat has a non-zero eMIC; a user with no
        // seat info is let through.
        if (force || AppState.channelLeft) {
            int soundEffect;
            RoomSeatInfo seatInfo;
            if (force || !AppState.userInfo.get().isSilent()) {
                if (!force && !ignoreSeat && (seatInfo = RoomManagerUtils.getSeatInfoOfUser(UserInfoHelper.getUid2())) != null && seatInfo.eMIC != 0) {
                    return;
                }
                soundEffect = SoundEffectManager.get().getEffectInfo().getSoundEffect();
                // The saved effect is applied only when the voice feature is on and it is
                // non-zero; a forced call then resets the style to 0, overriding it.
                if (CacheUtils.isVoiceFeatureOn() && soundEffect != 0) {
                    this.agoraWorker().switchSoundEffectStyle(soundEffect);
                }
                if (force) {
                    this.agoraWorker().switchSoundEffectStyle(0);
                }
                // Recording volume is restored to 200 and source type 2 set before the engine is
                // enabled; as in closeVoice, the local stream is touched only without an earphone.
                this.updateRecordingSignalVolume(false);
                this.agoraWorker().setAudioSourceType(2);
                this.agoraWorker().enableEngine();
                if (!AudioStatus.isEarphoneConnected()) {
                    this.agoraWorker().muteLocalAudioStream(false);
                }
                return;
            }
        }
    }

    public void pauseAudioMixing() {
        Logger.tag(TAG).d("pauseAudioMixing");
        this.handleOnMixAudioStateChange(MixAudioState.pause);
        this.agoraWorker().pauseAudioMixing();
    }

    public void registerChatRoom(ChatRoomCallback callback) {
        if (callback == null) {
            return;
        }
        boolean registered = false;
        for (WeakReference<ChatRoomCallback> weakReference : this.mWeakChatRoomCallBacks) {
            // Duplicates are found by identity, so one object registers once while equal but
            // distinct objects are each added.
            if (weakReference == null || weakReference.get() == null || weakReference.get() != callback) continue;
            registered = true;
            break;
        }
        if (!registered) {
            this.mWeakChatRoomCallBacks.add(new WeakReference<>(callback));
        }
    }

    public void resumeAudioMixing() {
        Logger.tag(TAG).d("resumeAudioMixing");
        this.handleOnMixAudioStateChange(MixAudioState.playing);
        this.agoraWorker().resumeAudioMixing();
    }

    public void setCurrentVoice(int volume) {
        SpUtils.putInt(Utils.getApp(), "current_volume", volume);
    }

    public void setLastVoice(int volume) {
        SpUtils.putInt(Utils.getApp(), "last_volume", volume);
    }

    public void setMixVoice(int volume) {
        AppState.mixVoice.set(volume);
    }

    public void startAudioMixing(String filePath) {
        Logger.tag(TAG).d("startAudioMixing: " + filePath);
        // Listeners hear playing before the engine opens the file, even if open fails; the stored
        // mix volume is applied after, once the player exists.
        this.handleOnMixAudioStateChange(MixAudioState.playing);
        this.agoraWorker().startAudioMixing(filePath);
        this.adjustAudioMixingVolume(this.getMixVoice());
    }

    public void stopAudioMixing() {
        Logger.tag(TAG).d("stopAudioMixing");
        this.handleOnMixAudioStateChange(MixAudioState.stop);
        this.agoraWorker().stopAudioMixing();
    }

    public void switchSoundEffectStyle(int style) {
        this.agoraWorker().switchSoundEffectStyle(style);
    }

    public void switchSpeaker() {
        this.agoraWorker().setEnableSpeakerphone(true);
    }

    public void unRegisterChatRoom(ChatRoomCallback callback) {
        Iterator<WeakReference<ChatRoomCallback>> iterator = this.mWeakChatRoomCallBacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<ChatRoomCallback> weakReference = iterator.next();
            // Removes every entry holding this exact object through the iterator, so removal
            // inside the loop is allowed; a null callback matches nothing.
            if (weakReference == null || weakReference.get() == null || weakReference.get() != callback) continue;
            iterator.remove();
        }
    }

    public void updateRecordingSignalVolume(boolean mute) {
        Logger.tag(TAG).d("updateRecordingSignalVolume: mute -> " + mute);
        // Mute sets recording volume 0, anything else 200, the value of
        // Volume_RecordSignal_Normal.
        if (mute) {
            this.adjustRecordingSignalVolume(0);
            return;
        }
        this.adjustRecordingSignalVolume(200);
    }
}
