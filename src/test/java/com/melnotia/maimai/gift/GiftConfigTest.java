/*
 * Covers where GiftUtil gets its gift config and how SVGA effects reach its disk cache. The first
 * test logs in, reaches the home page, and waits for the server's version 2 to be stored in
 * preferences and for every non-empty effect URL, plus a horse mount file, to show up in the cache
 * as md5(url) + ".0". The second clears GiftUtil.config by hand and calls loadGiftConfig twice, to
 * see the bundled version 1 replaced by the server's and then read back from storage. The third
 * preloads one good URL and one failing URL. waitFor polls for up to 10 s, either running the main
 * looper or sleeping.
 */
package com.melnotia.maimai.gift;

import android.app.Activity;
import android.app.Application;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.UserInfoHelper;
import com.melnotia.maimai.module.main.HomePageActivity;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.utils.JsonUtils;
import com.melnotia.maimai.utils.SpUtils;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gift config: GiftUtil's load (stored, bundled asset, server), the SVGA disk cache and
 * its preload, the store config's mounts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftConfigTest {

    @After
    public void tearDown() {
        UserInfoHelper.setUid2(0);
        UserInfoHelper.setToken2("");
    }

    @Test
    public void theLoginLoadsTheServersConfigAndCachesTheEffectsAndMounts() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, "502000401");
        AppBoot.launch(app);
        AppBoot.idle(500);
        assertEquals(HomePageActivity.class, AppBoot.next(app).getClass());

        // The looper is run here, so the server's reply can land.
        waitFor("the server's gift config", () -> GiftUtil.config != null && "2".equals(GiftUtil.config.version), true);
        // The stored copy under "maimai_gift_config" must be the version 2 JSON.
        assertTrue(SpUtils.getString(app, "maimai_gift_config", "").contains("\"version\":\"2\""));
        List<String> effects = new ArrayList<>();
        for (UserGift gift : GiftUtil.getShowGifts()) {
            if (!gift.getGift().gettUrl().isEmpty()) {
                effects.add(gift.getGift().gettUrl());
            }
        }
        // Three of the shown gifts have an effect URL; the others have an empty one and are
        // skipped.
        assertEquals(3, effects.size());
        // The mount's file is added by hand: it is expected in the cache although it is not one of
        // the shown gifts.
        effects.add(server.oss().url("maimai-static", "horse/horse.svga"));
        File cache = GiftUtil.getCacheFile(app, "svga");
        for (String url : effects) {
            // The test treats the presence of a URL's md5 + ".0" file as that effect being cached.
            File file = new File(cache, JsonUtils.md5(url) + ".0");
            waitFor(url + " in the disk cache", file::isFile, true);
        }
        // Gift 7's effect must stay out of the cache, so not every known gift is preloaded.
        assertFalse(new File(cache, JsonUtils.md5(GiftUtil.findGiftById(7).gettUrl()) + ".0").exists());
    }

    /**
     * Without a stored config the bundled asset serves until the server's reply lands, which is
     * then stored; the next load starts from the stored copy.
     */
    @Test
    public void theStoredConfigComesFirstThenTheAssetThenTheServer() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        // The config that the app's start (in this test or an earlier one) loaded must not pass
        // for this load's.
        waitFor("the start's config", () -> GiftUtil.config != null, false);
        // Clearing the config makes every later non-null check belong to this load.
        GiftUtil.config = null;

        GiftUtil.loadGiftConfig();
        // The server's reply is delivered on the main looper, which does not run while waiting.
        waitFor("the bundled config", () -> GiftUtil.config != null && "1".equals(GiftUtil.config.version), false);
        // With the reply still queued, the config seen is version 1, and gift 4 named "Castle"
        // confirms it is the bundled list.
        assertEquals("Castle", GiftUtil.findGiftById(4).getGiftName());
        // Running the looper now lets the server's version 2 replace the bundled one, with 5 shown
        // gifts.
        waitFor("the server's config", () -> "2".equals(GiftUtil.config.version), true);
        assertEquals(5, GiftUtil.getShowGifts().size());

        GiftUtil.config = null;
        GiftUtil.loadGiftConfig();
        // The looper is not run again, so a non-null config here comes from storage, which must
        // hold the version 2 stored above.
        waitFor("the stored config", () -> GiftUtil.config != null, false);
        assertEquals("2", GiftUtil.config.version);
    }

    /**
     * A cached effect is parsed from the disk; a download that fails reports the error and leaves
     * nothing in the cache.
     */
    @Test
    public void preloadParsesTheCachedFileAndReportsAFailedDownload() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        // initDiskCache is called directly, since this test neither launches the app nor logs in.
        GiftUtil.initDiskCache();
        String url = server.oss().url("maimai-static", "gift/crown.svga");

        AtomicReference<Object> result = preload(url);
        // The crown effect parses into 20 frames and leaves its file in the cache.
        assertEquals(20, ((SVGAVideoEntity) result.get()).getFrames());
        assertTrue(new File(GiftUtil.getCacheFile(app, "svga"), JsonUtils.md5(url) + ".0").isFile());
        // A second preload of the same URL must still complete with an entity.
        assertTrue(preload(url).get() instanceof SVGAVideoEntity);

        String missing = "http://127.0.0.1:1/gift/none.svga";
        // The test expects the download from this URL to fail: onError is called and no cache file
        // is written.
        assertTrue(preload(missing).get() instanceof Throwable);
        assertFalse(new File(GiftUtil.getCacheFile(app, "svga"), JsonUtils.md5(missing) + ".0").exists());
    }

    /**
     * result holds whichever of the entity or the throwable arrives first, and the wait ends as
     * soon as it is set.
     */
    private static AtomicReference<Object> preload(String url) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        GiftUtil.preloadFile(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                result.set(videoItem);
            }

            @Override
            public void onError(Throwable throwable) {
                result.set(throwable);
            }
        });
        // The looper is run while waiting, so callbacks posted to it can arrive.
        waitFor("the preload of " + url, () -> result.get() != null, true);
        return result;
    }

    private static void waitFor(String what, Callable<Boolean> condition, boolean runLooper) throws Exception {
        // The deadline is 10000 ms from the start; once it passes, the assertTrue fails with the
        // label.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle(50) runs main-looper tasks, while a 20 ms sleep leaves them queued so a check
            // can see state from before they run.
            if (runLooper) {
                AppBoot.idle(50);
            } else {
                Thread.sleep(20);
            }
        }
    }
}
