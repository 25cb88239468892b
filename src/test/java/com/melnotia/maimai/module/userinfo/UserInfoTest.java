/*
 * Exercises profile editing in UserInfoActivity, reached by openUserInfo from home through the Me
 * tab header and then the profile's title-right button. Each test changes one field through the UI
 * (nickname editor, gender dialog, country wheel, avatar picker). It then polls the backend
 * account's profile JSON until the new value appears, and checks the screen or the app's cached
 * AppState.userInfo. find walks a dialog's view tree depth-first to reach its NumberPicker.
 */
package com.melnotia.maimai.module.userinfo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Editing my profile: the Me tab's header opens my profile, its edit button UserInfoActivity;
 * the nickname editor saves a new nickname; a muted user can't open it; gender and country are
 * saved.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoTest {

    @Test
    public void theNicknameEditorSavesANewNickname() throws Exception {
        Activity info = openUserInfo();
        SocialScreens.click(info, R.id.nickname);
        Activity editor = SocialScreens.next(info);
        assertEquals(UpdateNickNameActivity.class, editor.getClass());
        ((EditText) editor.findViewById(R.id.user_modify_nick_edt)).setText("New Name");
        // The header's right text saves; the result is read from the server profile's sNick, then
        // the editor must finish and the info screen must show the new name.
        SocialScreens.click(editor, R.id.ui_head_right_tv);

        SocialScreens.waitFor("the saved nickname", () -> "New Name".equals(SocialScreens.me().profile.get("sNick").getAsString()));
        SocialScreens.waitFor("the editor to close", editor::isFinishing);
        SocialScreens.waitFor("the nickname cell", () -> AppBoot.shownText(info.getWindow().getDecorView(), "New Name") != null);
    }

    @Test
    public void aMutedUserCannotOpenTheNicknameEditor() throws Exception {
        Activity home = SocialScreens.home();
        // silentTime is set in seconds, one hour (3600 s) past now, before the profile is opened,
        // so the info the app loads is already muted.
        SocialScreens.me().profile.addProperty("silentTime", System.currentTimeMillis() / 1000 + 3600);
        Activity info = openUserInfo(home);
        // The wait ensures the app's cached user info reports the mute before the click below is
        // tried.
        SocialScreens.waitFor("the mute state", () -> com.melnotia.maimai.AppState.userInfo.get().isSilent());
        SocialScreens.click(info, R.id.nickname);
        assertEquals(info.getString(R.string.you_are_silented_to_use_this), ShadowToast.getTextOfLatestToast());
        // Only the mute toast may result: started(info) must be null, meaning the click launched
        // no editor.
        assertNull(SocialScreens.started(info));
    }

    @Test
    public void theGenderAndTheCountryAreSavedAndShown() throws Exception {
        Activity info = openUserInfo();
        SocialScreens.click(info, R.id.gender);
        SocialScreens.clickInDialog(info, "Female");
        // Choosing Female must be stored on the server as iGender 1.
        SocialScreens.waitFor("the saved gender", () -> SocialScreens.me().profile.get("iGender").getAsInt() == 1);

        SocialScreens.click(info, R.id.sCity);
        // The country picker is a dialog; the test waits until it is the latest dialog and showing
        // before searching its views.
        SocialScreens.waitFor("the country picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView());
        // The wheel is set to the index of the label Albania among its displayed values, not to a
        // fixed position.
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf("Albania"));
        SocialScreens.clickText(picker.getWindow().getDecorView(), "Confirm");
        SocialScreens.waitFor("the saved country", () -> "Albania".equals(SocialScreens.me().profile.get("sCountry").getAsString()));
        SocialScreens.waitFor("the country cell", () -> AppBoot.shownText(info.getWindow().getDecorView(), "Albania") != null);
    }

    @Test
    public void aNewAvatarIsUploadedAndStored() throws Exception {
        Activity info = openUserInfo();
        SocialScreens.click(info, R.id.user_avatar_rl);
        SocialScreens.pickPicture(info);
        SocialScreens.waitFor("the stored avatar", () -> SocialScreens.me().profile.get("sAvatar").getAsString().startsWith("http"));
        // The second wait checks that the app's cached user info holds the same avatar URL the
        // server stored.
        SocialScreens.waitFor("the app's avatar", () -> SocialScreens.me().profile.get("sAvatar").getAsString()
                .equals(com.melnotia.maimai.AppState.userInfo.get().sAvatar));
    }

    /**
     * Depth-first search: returns view itself if it is a NumberPicker, otherwise the first one
     * found among its children in order, or null if the tree holds none.
     */
    private static NumberPicker find(android.view.View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity openUserInfo() throws Exception {
        // Starts from a fresh home screen each time.
        return openUserInfo(SocialScreens.home());
    }

    /**
     * Me tab → my profile (the header) → its edit button.
     */
    private static Activity openUserInfo(Activity home) throws Exception {
        SocialScreens.click(SocialScreens.meTab(home).getView().findViewById(R.id.mine_ly));
        Activity zone = SocialScreens.next(home);
        SocialScreens.click(zone, R.id.zone_title_right);
        Activity info = SocialScreens.next(zone);
        assertEquals(UserInfoActivity.class, info.getClass());
        return info;
    }
}
