package com.melnotia.maimai.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.melnotia.maimai.AppBoot;
import com.melnotia.maimai.module.main.HomePageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's tests: an account logged in through the backend replacement, the home page on its
 * me tab (BottomTab.TYPE_PERSONAL), and the screens opened from there.
 */
public final class MeScreens {

    private MeScreens() {
    }

    public static BackendServer server;

    public static Application boot(String phone) throws Exception {
        server = AppBoot.backend();
        AppBoot.storeUrlConfig(server);
        Application app = AppBoot.bootApp();
        AppBoot.logIn(966, phone);
        return app;
    }

    public static long uid(String phone) {
        return server.state().accountByPhone(966, phone).uid;
    }

    public static ActivityController<HomePageActivity> homeController;

    public static Activity home(Application app) {
        Intent intent = new Intent(app, HomePageActivity.class).putExtra("tab", 4);
        homeController = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        AppBoot.idle(1000);
        return homeController.get();
    }

    /**
     * Clicks the view and starts the activity that the click asked for.
     */
    public static Activity open(Activity screen, int viewId) throws Exception {
        View view = screen.findViewById(viewId);
        view.performClick();
        AppBoot.idle(300);
        return AppBoot.next((Application) screen.getApplicationContext());
    }

    public static Intent nextIntent(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The fragment with this tag anywhere in the screen's fragment tree.
     */
    public static Fragment find(FragmentActivity activity, String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (int i = 0; found == null && i < manager.getFragments().size(); i++) {
            Fragment child = manager.getFragments().get(i);
            found = child.isAdded() ? find(child.getChildFragmentManager(), tag) : null;
        }
        return found;
    }
}
