/*
 * Boots the app as a new user with a song file in the app's music folder, enters her own room and
 * plays the song through the more panel and the mix screen. Back in the room, it sets high sound
 * quality through the quality dialog and its confirm step. It then checks the backend room's
 * stored value, the toast and the panel label. Robolectric supplies the song's length, and
 * clickText finds the confirm button in whichever fragment shows it.
 */
package com.melnotia.maimai.module.chatroom;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.mix.MixAudioActivity;
import com.melnotia.maimai.module.mix.MixManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The owner plays a song of his phone into his room (the music button, then the
 * music page), and sets the room's sound quality.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RoomSoundTest {

    @Test
    public void theOwnerPlaysASongAndSetsTheSoundQuality() throws Exception {
        BackendServer server = RoomScreens.backend();
        FragmentActivity home = RoomScreens.home(server, "Nora");
        // Her uid is also her own room's id, which is why the subscription check compares it with
        // itself.
        long uid = UserInfoHelper.getUid2();
        File music = home.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File song = new File(music, "evening.mp3");
        // Three bytes are enough as the file's content; the length is read from the metadata
        // below, not from the file.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        // The phone's media framework reads the song's length: three minutes.
        ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        // No room name is set, so the row is found by the text Nora.
        VoiceChatActivity voice = RoomScreens.enterFromList(home, "Nora");
        RoomScreens.waitFor("the room entered", () -> server.im().subscribedRoom(uid) == uid);

        // The voice button opens the more panel, whose music button opens the music page.
        assertTrue(voice.findViewById(R.id.emotion_voice).performClick());
        assertTrue(voice.findViewById(R.id.emotion_music).performClick());
        // The music page is the next activity started by the app.
        Activity next = AppBoot.next(home.getApplication());
        assertEquals(MixAudioActivity.class, next.getClass());
        ListView songs = next.findViewById(R.id.lv_mix_songs);
        // The first row shows the plain file name, so the page lists the file put in the music
        // folder.
        assertEquals("evening.mp3", songs.getAdapter().getItem(0));
        // A null view is passed; only the position counts for the row tap here.
        songs.performItemClick(null, 0, 0);
        AppBoot.idle(200);
        // After the tap the row shows a note sign before the name.
        assertEquals("\u266A evening.mp3", songs.getAdapter().getItem(0));
        assertTrue(MixManager.getInstance().isMixEnabled());

        // Back in the room: the quality button of the more panel, high quality, confirmed.
        next.finish();
        assertTrue(voice.findViewById(R.id.emotion_voice).performClick());
        assertTrue(voice.findViewById(R.id.emotion_higher).performClick());
        AppBoot.idle(200);
        // The quality dialog is a fragment tagged SQDialogFragment; its option and OK buttons are
        // clicked by id.
        View quality = voice.getSupportFragmentManager().findFragmentByTag("SQDialogFragment").getView();
        assertTrue(quality.findViewById(R.id.en).performClick());
        assertTrue(quality.findViewById(R.id.sq_ok).performClick());
        AppBoot.idle(200);
        // OK opens a further confirmation, which is searched for by its text across all fragments.
        assertTrue(clickText(voice, voice.getString(R.string.confirm)));
        // The choice is stored at the backend as a room value of 10.
        RoomScreens.waitFor("the room's sound quality", () -> server.state().room(uid).musicTimbre == 10);
        RoomScreens.waitFor("the toast", () -> voice.getString(R.string.closed_high_q_music_reenter_affect)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The more panel is opened again so the quality label can be read.
        assertTrue(voice.findViewById(R.id.emotion_voice).performClick());
        RoomScreens.waitFor("the quality label", () -> RoomScreens.shows(voice, voice.getString(R.string.room_bottom_hq)));
    }

    /**
     * Clicks the shown text of a dialog fragment of the screen.
     */
    private static boolean clickText(FragmentActivity activity, String text) {
        // Fragments are searched in the manager's order; fragments with no view are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View found = fragment.getView() == null ? null : AppBoot.shownText(fragment.getView(), text);
            if (found != null) {
                // The first match is clicked, and the click's own result is returned.
                return found.performClick();
            }
        }
        // false when no fragment shows the text.
        return false;
    }
}
