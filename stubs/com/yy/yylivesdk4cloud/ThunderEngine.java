// Stand-in for the YY Thunder voice SDK (com.yy.yylivesdk4cloud), which no public registry serves.
// A host engine without real audio: it keeps the room, mic and speaker state the app sets and
// answers joinRoom, leaveRoom and the mic calls with the engine's callbacks, posted on the looper
// it was created with. Nothing is captured, sent or played: voice levels are silence, unless a
// test's own call (setTestVolume) says who speaks.
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThunderEngine {
    private static final String TAG = "ThunderEngine";
    private static final int LOG_INFO = 2;
    private static IThunderLogCallback sLogCallback;
    private static ThunderEngine sLatest;
    /** The voice levels a test set, by uid ("0" the local user). */
    private static final Map<String, Integer> TEST_VOLUMES = new ConcurrentHashMap<>();

    private final ThunderEventHandler handler;
    private final Handler callbackHandler;
    private String room;
    private boolean audioEngineEnabled;
    private boolean localAudioStopped;

    private ThunderEngine(ThunderEventHandler handler, Looper looper) {
        this.handler = handler;
        this.callbackHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static ThunderEngine createWithLoop(Context context, String appId, long sceneId,
                                               ThunderEventHandler handler, Looper looper) {
        log("createWithLoop appId=" + appId + " sceneId=" + sceneId);
        sLatest = new ThunderEngine(handler, looper);
        return sLatest;
    }

    /**
     * Test hook: this uid ("0" the local user) speaks at this level (0 silent); the engine reports
     * the levels at once. The app never calls it.
     */
    public static void setTestVolume(String uid, int volume) {
        TEST_VOLUMES.put(uid, volume);
        if (sLatest != null) {
            sLatest.reportLocalVolume();
        }
    }

    public static void setLogCallback(IThunderLogCallback callback) {
        sLogCallback = callback;
    }

    private static void log(String message) {
        IThunderLogCallback callback = sLogCallback;
        if (callback != null) {
            callback.onThunderLogWithLevel(LOG_INFO, TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }

    public int setAudioVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        return 0;
    }

    public int enableCaptureVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        return 0;
    }

    public int setArea(int area) {
        return 0;
    }

    public int setUse64bitUid(boolean use64bitUid) {
        return 0;
    }

    public int setRoomConfig(int config) {
        return 0;
    }

    public int setAudioConfig(int profile, int commutMode, int scenarioMode) {
        return 0;
    }

    public int setAudioSourceType(int sourceType) {
        return 0;
    }

    public int setLoudSpeakerVolume(int volume) {
        return 0;
    }

    public int setMicVolume(int volume) {
        return 0;
    }

    public int enableLoudspeaker(boolean enabled) {
        return 0;
    }

    public int setEnableInEarMonitor(boolean enabled) {
        return 0;
    }

    public int setVoiceChanger(int mode) {
        return 0;
    }

    public int setSoundEffect(int mode) {
        return 0;
    }

    public int enableAudioEngine() {
        audioEngineEnabled = true;
        reportLocalVolume();
        return 0;
    }

    public int disableAudioEngine() {
        audioEngineEnabled = false;
        return 0;
    }

    /**
     * Joins the room; onJoinRoomSuccess follows on the engine's looper. Returns -1 for a missing
     * room name or uid.
     */
    public int joinRoom(byte[] token, final String roomName, final String uid) {
        if (roomName == null || roomName.isEmpty() || uid == null || uid.isEmpty()) {
            return -1;
        }
        log("joinRoom room=" + roomName + " uid=" + uid);
        final long start = SystemClock.elapsedRealtime();
        this.room = roomName;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomName.equals(room) && handler != null) {
                    handler.onJoinRoomSuccess(roomName, uid, (int) (SystemClock.elapsedRealtime() - start));
                }
            }
        });
        return 0;
    }

    /**
     * Leaves the current room; onLeaveRoom follows on the engine's looper. Returns -1 when no room
     * was joined.
     */
    public int leaveRoom() {
        if (room == null) {
            return -1;
        }
        log("leaveRoom room=" + room);
        room = null;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onLeaveRoom(new ThunderEventHandler.RoomStats());
                }
            }
        });
        return 0;
    }

    /**
     * Stops or restarts sending the local mic; the levels are reported again, the local user's
     * silent while his engine or stream is off.
     */
    public int stopLocalAudioStream(boolean stop) {
        localAudioStopped = stop;
        reportLocalVolume();
        return 0;
    }

    public int stopRemoteAudioStream(String uid, boolean stop) {
        return room == null ? -1 : 0;
    }

    private void reportLocalVolume() {
        if (room == null) {
            return;
        }
        final String currentRoom = room;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentRoom.equals(room) && handler != null) {
                    List<ThunderEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
                    ThunderEventHandler.AudioVolumeInfo local = new ThunderEventHandler.AudioVolumeInfo();
                    local.uid = "0";
                    local.volume = TEST_VOLUMES.containsKey("0") && audioEngineEnabled && !localAudioStopped ? TEST_VOLUMES.get("0") : 0;
                    speakers.add(local);
                    for (Map.Entry<String, Integer> entry : TEST_VOLUMES.entrySet()) {
                        if (!"0".equals(entry.getKey())) {
                            ThunderEventHandler.AudioVolumeInfo remote = new ThunderEventHandler.AudioVolumeInfo();
                            remote.uid = entry.getKey();
                            remote.volume = entry.getValue();
                            speakers.add(remote);
                        }
                    }
                    handler.onPlayVolumeIndication(speakers.toArray(new ThunderEventHandler.AudioVolumeInfo[0]), 0);
                }
            }
        });
    }

    public ThunderAudioFilePlayer createAudioFilePlayer() {
        return new ThunderAudioFilePlayer(callbackHandler);
    }

    public void destroyAudioFilePlayer(ThunderAudioFilePlayer player) {
        if (player != null) {
            player.stop();
        }
    }
}
