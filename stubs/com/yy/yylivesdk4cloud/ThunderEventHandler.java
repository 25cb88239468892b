// Stand-in for the YY Thunder voice SDK (com.yy.yylivesdk4cloud), which no public registry serves:
// the engine's callbacks. The app extends it and overrides the callbacks it needs; the stand-in
// engine calls them on the looper it was created with.
package com.yy.yylivesdk4cloud;

public abstract class ThunderEventHandler {

    /** The room was joined; uid is the local user's id as given to joinRoom. */
    public void onJoinRoomSuccess(String room, String uid, int elapsed) {
    }

    /** The room was left. */
    public void onLeaveRoom(RoomStats status) {
    }

    /** Volumes of the users heard in the room; uid "0" is the local user. */
    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /**
     * Network quality of a user's up and down links; uid "0" is the local user. This host engine
     * measures no network, so it does not report it.
     */
    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public static class RoomStats {
    }
}
