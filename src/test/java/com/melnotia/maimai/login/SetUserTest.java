/*
 * Walks SetUserActivity through its required-field checks with a freshly logged-in account. Each
 * press of the sure button with a field missing shows a toast for the next missing field, in the
 * order avatar, nickname, gender. The avatar comes from the gallery item of the photo dialog,
 * answered with a JPEG written by picture, and is uploaded before the test goes on. An invitation
 * code equal to another account's uid brings up a reward dialog. After it, the backend account
 * shows balance 100, newUser cleared and the sent profile, and HomePageActivity is started.
 */
package com.melnotia.maimai.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.R;
import com.melnotia.maimai.SocialScreens;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.login.navigation.LoginFlowNavigator;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new user's profile: avatar, nickname and gender are required, in that order; with
 * them the profile is sent (updateUserInfo), a known invitation code gives its reward, and the
 * user goes home.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SetUserTest {

    @Test
    public void theRequiredFieldsAreCheckedThenTheProfileIsSentAndHomeOpens() throws Exception {
        BackendServer server = LoginScreens.boot();
        Application app = RuntimeEnvironment.getApplication();
        String phone = LoginScreens.newPhone();
        // Logged in under a fresh number, so the backend account found by that phone belongs to
        // this test alone.
        AppBoot.logIn(966, phone);
        Bundle from = new Bundle();
        from.putInt("from", 4);
        LoginFlowNavigator.openNewUserFlow(app, from);
        SetUserActivity screen = LoginScreens.start(LoginScreens.nextStarted(app));

        LoginScreens.click(screen, R.id.btn_setuser_sure);
        assertEquals(app.getString(R.string.login_please_upload_avatar), ShadowToast.getTextOfLatestToast());

        LoginScreens.click(screen, R.id.fl_setuser_photo);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first item of the photo dialog starts an ACTION_PICK for a result, as the next
        // assertion checks.
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's answer is made by hand: RESULT_OK with the file URI of the JPEG that
        // picture writes into the cache directory.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen))));
        // Taken right after the result, so the wait watches the dialog shown for the upload and
        // ends when it closes.
        android.app.Dialog uploading = ShadowDialog.getLatestDialog();
        LoginScreens.waitFor("the avatar's upload", () -> !uploading.isShowing());
        // The account object is read once here, and its fields are checked at the end after the
        // profile has been sent.
        BackendState.Account account = server.state().accountByPhone(966, phone);

        LoginScreens.click(screen, R.id.btn_setuser_sure);
        assertEquals(app.getString(R.string.login_please_enter_nickname), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_setuser_nickname)).setText("Layla");
        LoginScreens.click(screen, R.id.btn_setuser_sure);
        assertEquals(app.getString(R.string.login_please_select_sex), ShadowToast.getTextOfLatestToast());
        // Female is sent as iGender 1, as the final assertions check.
        screen.findViewById(R.id.rb_setuser_female).performClick();
        // The invitation code of a user who is there: the reward's dialog, whose Ok goes on.
        String inviter = LoginScreens.newPhone();
        LoginScreens.registerAccount(server, 966, inviter, "good-pass-1");
        ((EditText) screen.findViewById(R.id.et_setuser_invitationcode))
                .setText(String.valueOf(server.state().accountByPhone(966, inviter).uid));
        LoginScreens.click(screen, R.id.btn_setuser_sure);
        // The reward's dialog has to be dismissed with Ok before the flow goes on to the home
        // page.
        SocialScreens.clickInDialog(screen, app.getString(R.string.ok));
        assertEquals(100, account.balance);

        Intent[] next = new Intent[1];
        LoginScreens.waitFor("the home page", () -> (next[0] = LoginScreens.nextStarted(app)) != null);
        assertEquals(HomePageActivity.class.getName(), next[0].getComponent().getClassName());
        // The profile screen finishes once home is opened.
        assertTrue(screen.isFinishing());
        assertFalse(account.newUser);
        assertEquals("Layla", account.profile.get("sNick").getAsString());
        assertEquals(1, account.profile.get("iGender").getAsInt());
        assertEquals(account.profile.get("sAvatar").getAsString(), AppState.userInfo.get().sAvatar);
        assertEquals(account.uid, UserInfoHelper.getUid2());
    }

    /**
     * A photo in the gallery: a small JPEG file.
     */
    private static File picture(Activity activity) throws Exception {
        // A 200 by 120 image in one colour, compressed at quality 90. The file name is fixed, so
        // each run overwrites the same file.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(activity.getCacheDir(), "gallery-photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
