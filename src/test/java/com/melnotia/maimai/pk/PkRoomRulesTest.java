package com.melnotia.maimai.pk;

import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.GameScreens;
import com.melnotia.maimai.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import backend.GameApi;

import static org.junit.Assert.assertEquals;

/**
 * The rules a PK in a room rests on: even gift counts at the end are a draw, shown with the draw
 * dialog, and both stakes go back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PkRoomRulesTest {

    @Test
    public void evenCountsEndInADrawAndTheStakesGoBack() throws Exception {
        final FragmentActivity room = PkRoomTest.launchFromRoom(10);
        long uid = UserInfoHelper.getUid2();
        GameApi.pkSeconds = 3;
        try {
            PkRoomTest.acceptedBy("Bob", uid);
        } finally {
            GameApi.pkSeconds = 180;
        }
        GameScreens.waitFor("the draw", () -> PkRoomTest.shown(room, "PKingDrawDialog"));
        assertEquals(10, AppBoot.backend().state().account(uid).balance);
    }
}
