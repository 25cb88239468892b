package com.melnotia.maimai.module.chatroom;

import android.app.Dialog;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * The voice changer: the owner picks a voice effect in his room; the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceChangerTest {

    @Test
    public void theOwnerChangesHisVoice() throws Exception {
        BackendServer server = RoomScreens.backend();
        VoiceChatActivity voice = RoomScreens.enterFromList(RoomScreens.home(server, "Rio"), "Rio");
        long uid = UserInfoHelper.getUid2();
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == uid);

        // The more panel's voice changer: the panel lists the effects, a tap chooses one.
        assertTrue(voice.findViewById(R.id.emotion_voice).performClick());
        assertTrue(voice.findViewById(R.id.emotion_sound).performClick());
        AppBoot.idle(200);
        Dialog panel = ShadowDialog.getLatestDialog();
        String uncle = voice.getString(R.string.sound_effect_uncle);
        assertTrue(AppBoot.shownText(panel.getWindow().getDecorView(), uncle).performClick());
        assertTrue(AppBoot.shownText(panel.getWindow().getDecorView(), uncle).isSelected());
        panel.dismiss();
        AppBoot.idle(200);

        // The choice is kept: the panel opened again shows it chosen.
        assertTrue(voice.findViewById(R.id.emotion_voice).performClick());
        assertTrue(voice.findViewById(R.id.emotion_sound).performClick());
        AppBoot.idle(200);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != panel && again.isShowing());
        assertTrue(AppBoot.shownText(again.getWindow().getDecorView(), uncle).isSelected());
    }
}
