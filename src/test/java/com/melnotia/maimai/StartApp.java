package com.melnotia.maimai;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import backend.BackendServer;

/**
 * The start command (README, "Start"): starts the backend replacement, boots the app under
 * Robolectric, runs the launcher activity and the screen it leads to, prints what is on screen and
 * writes target/start.png. With -Dstart.loggedIn=true an account is logged in through the backend
 * replacement first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = AppBoot.backend();
        System.out.println("Backend replacement: " + server.apiUrl());
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        if (Boolean.getBoolean("start.loggedIn")) {
            AppBoot.logIn(966, "501234567");
        }
        Activity splash = AppBoot.launch(app);
        System.out.println("On screen: " + AppBoot.describe(splash));
        AppBoot.writePng(splash, new File("target/start-splash.png"));
        AppBoot.idle(500);
        Activity next = AppBoot.next(app);
        Activity shown = next != null ? next : splash;
        AppBoot.idle(1000);
        System.out.println("On screen: " + AppBoot.describe(shown));
        AppBoot.writePng(shown, new File("target/start.png"));
        System.out.println("Wrote target/start-splash.png and target/start.png");
    }
}
