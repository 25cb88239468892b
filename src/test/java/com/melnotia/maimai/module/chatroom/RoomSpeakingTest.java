package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.yy.yylivesdk4cloud.ThunderEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import io.agora.openacall.OpenCallManager;

/**
 * The speaking rings: the engine's voice levels light the ring of a guest's seat while the
 * owner's mic is closed, and the owner's own while he talks with the mic open.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomSpeakingTest {

    @After
    public void silence() {
        ThunderEngine.setTestVolume("0", 0);
    }

    @Test
    public void theOwnersRingLightsWhileHeSpeaks() throws Exception {
        BackendServer server = RoomScreens.backend();
        long roomId = RoomScreens.account(server, "Ria");
        long guestUid = RoomScreens.account(server, "Sol");
        server.state().room(roomId).seats[0] = guestUid;
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, roomId), "Ria");
        RoomScreens.waitFor("voice channel joined", () -> String.valueOf(roomId)
                .equals(OpenCallManager.getInstance().getCurrentAgoraChannel()));
        RoomScreens.waitFor("mic button", () -> voice.findViewById(R.id.emotion_mic_layout).isShown());
        // With his own mic still closed, he hears the guest on the first seat.
        ThunderEngine.setTestVolume(String.valueOf(guestUid), 60);
        RoomScreens.waitFor("the guest's ring", () -> voice.findViewById(R.id.view_chat_seat_1)
                .findViewById(R.id.seat_speaking).isShown());
        voice.findViewById(R.id.emotion_mic_layout).performClick();

        ThunderEngine.setTestVolume("0", 60);
        RoomScreens.waitFor("the owner's ring", () -> voice.findViewById(R.id.chat_room_seat_admin)
                .findViewById(R.id.seat_speaking).isShown());
    }
}
