package com.melnotia.maimai.module.user;

import android.app.Activity;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1, a user's profile: opened from the fans list of the Me tab, its card, follow, unfollow,
 * block.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserZoneTest {

    @Test
    public void theCardShowsTheUserAndFollowFollowsHim() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account fan = SocialScreens.user("Fan Zone");
        Activity zone = SocialScreens.profileOf(home, fan);
        assertEquals(UserZoneActivity.class, zone.getClass());
        TextView nick = zone.findViewById(R.id.personal_nick);
        SocialScreens.waitFor("the card", () -> "Fan Zone".equals(nick.getText().toString()));

        SocialScreens.click(zone, R.id.personal_follow_ll);
        SocialScreens.waitFor("the follow", () -> SocialScreens.me().following.contains(fan.uid));
        SocialScreens.waitFor("the reloaded card", () -> !zone.findViewById(R.id.personal_follow_ll).isShown());
        assertTrue(zone.findViewById(R.id.personal_chat_ll).isShown());
    }
}
