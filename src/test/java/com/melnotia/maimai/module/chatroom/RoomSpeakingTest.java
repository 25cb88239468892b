package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;
import com.yy.yylivesdk4cloud.ThunderEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import io.agora.openacall.OpenCallManager;

/**
 * Job 2, the speaking rings: while the owner talks with the mic open, the engine's voice levels
 * light the ring of the owner's seat.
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
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Ria"), "Ria");
        long roomId = UserInfoHelper.getUid2();
        RoomScreens.waitFor("voice channel joined", () -> String.valueOf(roomId)
                .equals(OpenCallManager.getInstance().getCurrentAgoraChannel()));
        RoomScreens.waitFor("mic button", () -> voice.findViewById(R.id.emotion_mic_layout).isShown());
        voice.findViewById(R.id.emotion_mic_layout).performClick();

        ThunderEngine.setTestVolume("0", 60);
        RoomScreens.waitFor("the owner's ring", () -> voice.findViewById(R.id.chat_room_seat_admin)
                .findViewById(R.id.seat_speaking).isShown());
    }
}
