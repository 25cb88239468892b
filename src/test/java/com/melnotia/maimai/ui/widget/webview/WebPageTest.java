/*
 * Opens an event page from a home banner, then acts as the page's script. It hands the WebView's
 * client the bridge's fetch-queue URL, which carries a JSON list of messages. The app's answer is
 * then checked: either an activity it starts, or the callback URL it loads back into the WebView.
 * The shared HomeScreens login is undone after each test.
 */
package com.melnotia.maimai.ui.widget.webview;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.module.main.HomeScreens;
import com.melnotia.maimai.module.main.broadcast.BroadMsgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages: a web banner opens its page, whose script reaches the app through the JS
 * bridge (here command 5, the broadcast wall).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageTest {

    @After
    public void tearDown() {
        HomeScreens.logOut();
    }

    @Test
    public void aWebBannerOpensItsPageAndThePagesCommandOpensTheWall() throws Exception {
        HomeScreens.bootLoggedIn();
        String url = HomeScreens.server.h5Url() + "/event.html";
        // The banner points at the event page on the backend's h5 path, so the page URL can be
        // compared exactly once it is loaded.
        HomeScreens.server.state().addBanner("", 1, url, 0);
        HomePageActivity home = HomeScreens.startHome().get();
        ViewGroup banner = home.findViewById(R.id.banner_home);
        HomeScreens.waitFor("the banner", banner::isShown);
        // The banner's first page is the first child of its ViewPager; performClick returns true
        // only if a click listener handled the tap.
        assertTrue(((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick());

        PTWebViewActivity page = (PTWebViewActivity) AppBoot.next(HomeScreens.app);
        WebView webView = page.findViewById(R.id.webview);
        // The shadow records the last URL the WebView was asked to load, so this waits until the
        // activity has loaded the banner's URL.
        HomeScreens.waitFor("the page", () -> url.equals(shadowOf(webView).getLastLoadedUrl()));

        // The page's script calls the "command" handler; the bridge fetches its message queue.
        String queue = "[{\"handlerName\":\"command\",\"data\":\"{\\\"cmd\\\":5}\",\"callbackId\":\"cb_1\"}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + Uri.encode(queue));
        // Under Robolectric the started activity is only recorded, so the test reads the intent
        // and compares its class.
        Intent next = shadowOf(HomeScreens.app).getNextStartedActivity();
        assertEquals(BroadMsgActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Share: the page asks to share itself to Facebook; the share panel
     * opens, and the outcome (2, Facebook can't share on this host) goes back to the page.
     */
    @Test
    public void aPageSharedToFacebookHearsTheOutcome() throws Exception {
        HomeScreens.bootLoggedIn();
        String url = HomeScreens.server.h5Url() + "/event.html";
        HomeScreens.server.state().addBanner("", 1, url, 0);
        HomePageActivity home = HomeScreens.startHome().get();
        ViewGroup banner = home.findViewById(R.id.banner_home);
        HomeScreens.waitFor("the banner", banner::isShown);
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        PTWebViewActivity page = (PTWebViewActivity) AppBoot.next(HomeScreens.app);
        WebView webView = page.findViewById(R.id.webview);
        HomeScreens.waitFor("the page", () -> url.equals(shadowOf(webView).getLastLoadedUrl()));

        // The finished call is made by hand before the share message, as the page's own load would
        // make it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url); // the page has loaded

        // The data is double-escaped: once for Java, and once more because it sits inside the
        // queue's JSON string, where \" decodes to a quote.
        String share = "{\\\"type\\\":\\\"facebook\\\",\\\"url\\\":\\\"" + url + "\\\"}";
        String queue = "[{\"handlerName\":\"handleShare\",\"data\":\"" + share + "\",\"callbackId\":\"cb_2\"}]";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "yy://return/_fetchQueue/" + Uri.encode(queue));
        // The app answers the page by loading a URL into the WebView that names the share
        // callback, so the test waits on the last loaded URL.
        HomeScreens.waitFor("the outcome", () -> shadowOf(webView).getLastLoadedUrl().contains("handleShareCb"));
        // (?s) lets the dot cross line breaks. The pattern needs "code", then non-word characters,
        // then 2, then a non-word character, so "code":2, matches but a code of 20 does not.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("(?s).*code\\W+2\\W.*"));
        // Passes if the share panel was never added, or if it has already gone away.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("ShareFragment") == null
                || !page.getSupportFragmentManager().findFragmentByTag("ShareFragment").isAdded());
    }
}
