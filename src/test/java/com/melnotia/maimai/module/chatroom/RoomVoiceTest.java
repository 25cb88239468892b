package com.melnotia.maimai.module.chatroom;

import android.widget.ImageView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendServer;
import io.agora.openacall.OpenCallManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner enters his room: the voice channel of the room is joined; the mic
 * button turns the mic on and off again; the speaker button (in the opened bottom panel) mutes
 * the room's sound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomVoiceTest {

    @Test
    public void ownerTurnsMicAndSpeakerOffAndOn() throws Exception {
        BackendServer server = RoomScreens.backend();
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Kai"), "Kai");
        long roomId = UserInfoHelper.getUid2();
        RoomScreens.waitFor("voice channel joined", () -> String.valueOf(roomId)
                .equals(OpenCallManager.getInstance().getCurrentAgoraChannel()));
        RoomScreens.waitFor("mic button", () -> voice.findViewById(R.id.emotion_mic_layout).isShown());

        // The mic starts closed; the button opens it and closes it again.
        assertEquals(R.drawable.ic_chat_room_mic_closed_2, icon(voice, R.id.emotion_mic));
        voice.findViewById(R.id.emotion_mic_layout).performClick();
        assertEquals(R.drawable.ic_chat_room_mic_open, icon(voice, R.id.emotion_mic));
        voice.findViewById(R.id.emotion_mic_layout).performClick();
        assertEquals(R.drawable.ic_chat_room_mic_closed_2, icon(voice, R.id.emotion_mic));

        voice.findViewById(R.id.emotion_voice).performClick();
        voice.findViewById(R.id.emotion_voice).performClick();
        assertEquals(R.drawable.ic_chat_room_voice_none, icon(voice, R.id.emotion_voice));
        assertEquals(0, OpenCallManager.getInstance().getCurrentVoice());
        voice.findViewById(R.id.emotion_voice).performClick();
        assertEquals(R.drawable.ic_chat_room_voice, icon(voice, R.id.emotion_voice));
    }

    private static int icon(VoiceChatActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
