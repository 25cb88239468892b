/*
 * Exercises the recorder tab, which is the third item of the home page's bottom bar, with media
 * permissions granted before the home page starts. One test sets a gender, starts and stops
 * recording around a wait on the timer label, and then checks that the account's clip is a file of
 * over 1 KB in the store's upload bucket, three or four seconds long. The other leaves the gender
 * unset and expects the record button to bring up the gender picker instead.
 */
package com.melnotia.maimai.module.main.home2.voice.record;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.Permissions;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record and publish a voice: the recorder tab records a few seconds, uploads the take to
 * the file store and publishes it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceRecorderTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void aRecordingOfThreeSecondsIsUploadedAndPublished() throws Exception {
        long uid = HomeScreens.bootLoggedIn();
        BackendState.Account account = HomeScreens.server.state().account(uid);
        account.profile.addProperty("iGender", 1);
        // Granted before the home page starts, so the record click runs with the media permissions
        // already held.
        shadowOf(HomeScreens.app).grantPermissions(Permissions.mediaPermissions);
        HomePageActivity home = HomeScreens.startHome().get();
        ViewGroup bar = home.findViewById(R.id.bnv_main_bottom);
        // Child 2 of the bottom bar is the recorder tab; the idle lets the tab switch settle
        // before its views are looked up by id.
        assertTrue(bar.getChildAt(2).performClick());
        AppBoot.idle(300);

        View record = home.findViewById(R.id.btn_voicerecorder_record);
        assertTrue(record.performClick());
        TextView time = home.findViewById(R.id.tv_voicerecorder_time);
        // The first click starts the recording, and the second, made once the timer label reads
        // "11s", stops it; the upload and the publish then need no further input.
        HomeScreens.waitFor("over three seconds recorded", () -> "11s".equals(time.getText().toString()));
        assertTrue(record.performClick());

        HomeScreens.waitFor("the voice published", () -> account.voiceUrl != null);
        assertTrue(account.voiceSeconds >= 3 && account.voiceSeconds <= 4);
        // The clip is the file the app put in the upload bucket.
        String prefix = HomeScreens.server.oss().url("maimai-upload", "");
        assertTrue(account.voiceUrl, account.voiceUrl.startsWith(prefix));
        // More than 1024 bytes shows that real recorded data reached the store, not an empty file.
        assertTrue(HomeScreens.server.oss().object("maimai-upload", account.voiceUrl.substring(prefix.length())).length > 1024);
    }

    @Test
    public void withoutAGenderTheRecorderAsksForItFirst() throws Exception {
        HomeScreens.bootLoggedIn();
        shadowOf(HomeScreens.app).grantPermissions(Permissions.mediaPermissions);
        HomePageActivity home = HomeScreens.startHome().get();
        assertTrue(((ViewGroup) home.findViewById(R.id.bnv_main_bottom)).getChildAt(2).performClick());
        AppBoot.idle(300);

        assertTrue(home.findViewById(R.id.btn_voicerecorder_record).performClick());
        // This account has no iGender, so instead of recording, the recorder fragment must host a
        // child fragment tagged "SexSelectDialog".
        AppBoot.idle(100);
        Fragment recorder = HomeScreens.tabPage(home, "TabVoiceRecorderFragment");
        assertNotNull(recorder.getChildFragmentManager().findFragmentByTag("SexSelectDialog"));
    }
}
