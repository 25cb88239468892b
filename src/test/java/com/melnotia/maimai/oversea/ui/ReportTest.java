/*
 * Drives the report flow: it opens a seeded user's profile, picks Report from its more menu and
 * fills ReportActivity with a reason, a text and photos. It then checks the last report the
 * backend stored. The profile's ids are written with their full R class, while the unqualified R
 * here belongs to the module that holds the report screen.
 */
package com.melnotia.maimai.oversea.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melnotia.maimai.SocialScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import backend.BackendState;
import tv.master.module.im.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Report: the profile's more-menu opens ReportActivity for the user; a reason, a text and
 * the photos left after one is deleted go to the backend.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportTest {

    @Test
    public void aReportFromTheProfileSendsReasonTextAndPhoto() throws Exception {
        Activity home = SocialScreens.home();
        BackendState.Account rude = SocialScreens.user("Rude One");
        Activity zone = SocialScreens.profileOf(home, rude);
        SocialScreens.waitFor("the card", () -> zone.findViewById(com.dallevex.keke.R.id.personal_bottom).isShown());
        SocialScreens.click(zone, com.dallevex.keke.R.id.zone_title_right);
        SocialScreens.clickInDialog(zone, "Report");
        Activity report = SocialScreens.next(zone);
        assertEquals(ReportActivity.class, report.getClass());

        SocialScreens.clickText(report.getWindow().getDecorView(), "Spam");
        ((EditText) report.findViewById(R.id.report_ed)).setText("says bad things");
        RecyclerView photos = report.findViewById(R.id.recycler_view_photos);
        // Each pass clicks the add button on the last tile (index tiles - 2) and waits for the
        // adapter count to reach tiles: from 1 tile at start to 2, 3, then 4, which is three
        // photos plus the add tile.
        for (int tiles = 2; tiles <= 4; tiles++) {
            // count copies the loop variable, because the lambda can capture only an effectively
            // final local.
            int count = tiles;
            SocialScreens.click(photos.getChildAt(tiles - 2).findViewById(R.id.report_photo_add));
            SocialScreens.pickPicture(report);
            SocialScreens.waitFor("the uploaded photo", () -> photos.getAdapter().getItemCount() == count);
        }
        // Three photos and the add tile: one deleted leaves two and the one add tile.
        SocialScreens.click(photos.getChildAt(0).findViewById(R.id.report_del));
        assertEquals(3, photos.getAdapter().getItemCount());
        // The report is sent after the deletion, so it must carry the two remaining photos.
        SocialScreens.click(report, R.id.report_btn);

        SocialScreens.waitFor("the report", () -> !SocialScreens.server.state().reports().isEmpty());
        List<JsonObject> reports = SocialScreens.server.state().reports();
        // The last entry in the list is the newest report.
        JsonObject sent = reports.get(reports.size() - 1);
        assertEquals(rude.uid, sent.get("reportUid").getAsLong());
        // type 2 and the reason with its trailing semicolon are asserted exactly as the app sends
        // them.
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("Spam;", sent.get("reason").getAsString());
        assertEquals("says bad things", sent.get("content").getAsString());
        assertEquals(2, sent.getAsJsonArray("photos").size());
        assertTrue(sent.getAsJsonArray("photos").get(0).getAsString().startsWith("http"));
        // Sending the report must also finish the report screen.
        SocialScreens.waitFor("the screen to close", report::isFinishing);
    }
}
