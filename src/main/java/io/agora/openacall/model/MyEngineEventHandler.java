package io.agora.openacall.model;

import com.yy.yylivesdk4cloud.ThunderEventHandler;

import io.agora.openacall.OpenCallManager;

/**
 * Receives the voice engine's callbacks and hands them to OpenCallManager, which passes them on
 * to the room screens.
 */
public class MyEngineEventHandler {

    /**
     * The handler given to the engine when it is created (KitoAudioEngine).
     */
    public final ThunderEventHandler mRtcEventHandler = new ThunderEventHandler() {

        @Override
        public void onJoinRoomSuccess(String room, String uid, int elapsed) {
            long lUid;
            try {
                lUid = Long.valueOf(uid);
            } catch (NumberFormatException e) {
                lUid = 0L;
            }
            OpenCallManager.getInstance().onJoinChannelSuccess(room, lUid, elapsed);
        }

        @Override
        public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            if (speakers == null) {
                return;
            }
            // Volume reports are extra callback 8 of OpenCallManager.
            OpenCallManager.getInstance().onExtraCallback(8, new Object[]{speakers});
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
            OpenCallManager.getInstance().onNetworkQuality(uid, txQuality, rxQuality);
        }
    };
}
