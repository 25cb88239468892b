/*
 * Checks where each settings switch keeps its value. The broadcast switch follows the account's
 * matchPush on the test server, and the gift-effect switch follows AppState.closeGiftAllRoom. On
 * the notification screen, the master switch follows a stored receive_push flag and the open-room
 * switch follows the account's followJoin. A second login in the same process then reopens the
 * notification screen to show that the first user's change does not carry over.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.ui.widget.SettingItemView;
import com.melnotia.maimai.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings from the me tab: the match-push switch follows the server's user config, and the
 * gift-effect switch is stored in AppState; the notification settings under it, kept for each user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

    @Test
    public void switchesAreReadFromAndWrittenToTheirStores() throws Exception {
        Application app = MeScreens.boot("501230011");
        Activity settings = MeScreens.open(MeScreens.home(app), R.id.mine_setting);
        AppBoot.idle(500);
        SettingItemView broadcast = settings.findViewById(R.id.setting_broadcast);
        // The switch starts on; turning it off must set matchPush to 1 on the server, so on stands
        // for some other value.
        assertTrue(broadcast.getSwitch());

        broadcast.getSwitchButton().performClick();
        AppBoot.idle(800);
        assertEquals(1, MeScreens.server.state().account(MeScreens.uid("501230011")).matchPush);
        assertFalse(broadcast.getSwitch());

        SettingItemView giftEffects = settings.findViewById(R.id.setting_gift_all_room);
        // AppState is shared across the process, so the test compares against the value before the
        // click rather than a fixed one.
        boolean before = AppState.closeGiftAllRoom.get();
        giftEffects.getSwitchButton().performClick();
        assertEquals(!before, AppState.closeGiftAllRoom.get());
    }

    @Test
    public void notificationSwitchesHideTheOptionsAndTellTheServer() throws Exception {
        Application app = MeScreens.boot("501230012");
        Activity settings = MeScreens.open(MeScreens.home(app), R.id.mine_setting);
        Activity notify = MeScreens.open(settings, R.id.setting_notify);
        SettingItemView master = notify.findViewById(R.id.notify_item);
        assertTrue(master.getSwitch());
        master.getSwitchButton().performClick();
        // Turning the master switch off hides the child options and stores receive_push as false;
        // the read defaults to true, so a missing value would fail.
        assertEquals(View.GONE, notify.findViewById(R.id.notify_child).getVisibility());
        assertFalse(SpUtils.getBoolean(app, "receive_push", true));

        SettingItemView openRoom = notify.findViewById(R.id.notify_open_room);
        openRoom.getSwitchButton().performClick();
        AppBoot.idle(800);
        // As with matchPush, off is stored on the server as 1.
        assertEquals(1, MeScreens.server.state().account(MeScreens.uid("501230012")).followJoin);
        assertFalse(openRoom.getSwitch());

        // Another user logged in within the same process has settings of his own.
        AppBoot.logIn(966, "501230013");
        // Reopened from the same settings screen after the second login; its open-room switch must
        // be on again, not the first user's off.
        Activity other = MeScreens.open(settings, R.id.setting_notify);
        assertTrue(((SettingItemView) other.findViewById(R.id.notify_open_room)).getSwitch());
    }
}
