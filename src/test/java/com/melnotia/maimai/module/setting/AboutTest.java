/*
 * Checks the About screen reached from the settings of the me tab, and the update offer driven by
 * whichever release is published on the test backend. Each test boots its own account, opens
 * screens through MeScreens, and reads the next intent the app started. Without a release, About
 * shows the version, hides ll_about_layout, and opens its service link in the web view at the
 * configured URL. A newer release is offered in a dialog at launch and shown in About, while a
 * forced one keeps its dialog up after its download opens.
 */
package com.melnotia.maimai.module.setting;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.mine.MeScreens;
import com.melnotia.maimai.ui.widget.webview.PTWebViewActivity;
import com.melnotia.maimai.ui.widget.webview.PTWebViewConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * About from settings: the version, the terms page, and no debug switch in a release build; the
 * update check.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndOpensTheTerms() throws Exception {
        Application app = MeScreens.boot("501230031");
        Activity settings = MeScreens.open(MeScreens.home(app), R.id.mine_setting);
        Activity about = MeScreens.open(settings, R.id.setting_about);

        // The screen prefixes the version name with "v".
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.ll_about_layout).getVisibility());
        about.findViewById(R.id.tv_about_service).performClick();
        Intent web = MeScreens.nextIntent(app);
        assertEquals(PTWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web view receives its settings as a PTWebViewConfig parcel under "KEY_CONFIG"; its
        // url must be the configured service page.
        PTWebViewConfig config = web.getParcelableExtra("KEY_CONFIG");
        assertEquals("http://review.example/service.html", config.url);
    }

    @After
    public void withdrawTheRelease() throws Exception {
        // Runs after every test, including the one that publishes nothing, and clears the release
        // so that the next boot starts without an offer.
        AppBoot.backend().state().publish(null);
    }

    /**
     * A newer release: the launch offers it, and About shows it and opens its download page.
     */
    @Test
    public void aNewerReleaseIsOfferedAndOpenedFromAbout() throws Exception {
        AppBoot.backend().state().publish(new BackendState.Release("99.0.0", "Faster rooms", "https://example.com/keke.apk", false));
        Application app = MeScreens.boot("501230032");
        Activity home = MeScreens.home(app);
        // The latest dialog after launch is the offer, and its message shows the release's
        // description.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Faster rooms", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        // The offer is declined with the negative button, yet About must still show the release
        // below.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Activity about = MeScreens.open(MeScreens.open(home, R.id.mine_setting), R.id.setting_about);
        // The new version carries the same "v" prefix as the current one, and the red dot marks
        // that an update is waiting.
        assertEquals("v99.0.0", ((TextView) about.findViewById(R.id.tv_about_newversion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.v_about_redcircle).getVisibility());
        about.findViewById(R.id.rl_about_newversion).performClick();
        Intent download = MeScreens.nextIntent(app);
        // The download opens as a plain view intent on the release's URL.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/keke.apk", download.getDataString());
    }

    /**
     * A forced release: taking it opens its download page, and the offer stays up.
     */
    @Test
    public void aForcedReleaseStaysOfferedAfterItsDownloadOpens() throws Exception {
        AppBoot.backend().state().publish(new BackendState.Release("99.0.0", "Must update", "https://example.com/keke.apk", true));
        Application app = MeScreens.boot("501230033");
        MeScreens.home(app);
        AlertDialog offer = null;
        // Keeps the last AlertDialog among all the dialogs shown; offer stays null if none of them
        // is an AlertDialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                offer = (AlertDialog) shown;
            }
        }
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppBoot.idle(100);

        assertEquals("https://example.com/keke.apk", MeScreens.nextIntent(app).getDataString());
        // With the forced flag set, accepting the offer opens the download but does not dismiss
        // the dialog.
        assertTrue(offer.isShowing());
    }
}
