package com.melnotia.maimai.module.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.R;
import com.melnotia.maimai.login.LoginMainActivity;
import com.melnotia.maimai.net.http.AdvertConfig;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.utils.CacheUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1-J3, the splash: it waits for the phone and storage permissions (a denial shows its toast),
 * and shows the advert the last start fetched, counting down before it goes on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            AppBoot.idle(50);
        }
    }

    private static Intent next(Application app, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void deniedPermissionsShowTheirToastAndTheSplashWaits() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.idle(200);

        Activity splash = AppBoot.launch(app);
        // The permission screen comes twice: first to check for a rationale, then to ask.
        Activity ask;
        ShadowActivity.PermissionsRequest request;
        do {
            ask = Robolectric.buildActivity(PermissionActivity.class, next(app, PermissionActivity.class)).setup().get();
            AppBoot.idle(100);
        } while ((request = shadowOf(ask).getLastRequestedPermission()) == null);
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AppBoot.idle(300);

        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        // Only the system's permission request went out: no screen of the app opened.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(started.toString(), started.getComponent());
        }
    }

    @Test
    public void theAdvertFetchedOnTheLastStartCountsDownThenTheStartGoesOn() throws Exception {
        BackendServer server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        server.launch().setAdvert(3, png(), 1, "https://h5.vendor.example/act/ad", 0);
        Application app = AppBoot.bootApp();

        AppBoot.launch(app);
        next(app, LoginMainActivity.class);
        waitFor("the advert and its image", () -> {
            AdvertConfig advert = CacheUtils.load(AdvertConfig.class, "Key_Advert_Config");
            return advert != null && ImageLoader2.getFile(advert.getAndroidImg()) != null;
        });

        Activity splash = AppBoot.launch(app);
        TextView skip = splash.findViewById(R.id.btn_splash_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("3" + app.getString(R.string.skip), skip.getText().toString());
        AppBoot.idle(300);
        assertFalse(splash.isFinishing());
        next(app, LoginMainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("0" + app.getString(R.string.skip), skip.getText().toString());
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
