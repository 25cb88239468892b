package com.melnotia.maimai;

import java.util.List;

/**
 * Voice engine callbacks for the screens that show a room (the room itself and the float balls).
 * OpenCallManager holds the registered callbacks weakly and calls them on the main looper.
 */
public interface ChatRoomCallback {

    /**
     * The users heard speaking in the last volume report; the local user is reported under the
     * session uid. Never called with an empty list.
     */
    void onUsersSpeaking(List<Long> uids);

    /**
     * The state of the background music mixed into the local stream changed.
     */
    void onMixAudioStateChanged(MixAudioState state);
}
