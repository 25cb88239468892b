package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.ui.widget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings from the me tab: the match-push switch follows the server's user config, and the
 * gift-effect switch is stored in AppState.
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
        assertTrue(broadcast.getSwitch());

        broadcast.getSwitchButton().performClick();
        AppBoot.idle(800);
        assertEquals(1, MeScreens.server.state().account(MeScreens.uid("501230011")).matchPush);
        assertFalse(broadcast.getSwitch());

        SettingItemView giftEffects = settings.findViewById(R.id.setting_gift_all_room);
        boolean before = AppState.closeGiftAllRoom.get();
        giftEffects.getSwitchButton().performClick();
        assertEquals(!before, AppState.closeGiftAllRoom.get());
    }
}
