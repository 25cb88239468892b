package com.melnotia.maimai.roulette.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.roulette.R;

import java.lang.ref.WeakReference;

/**
 * Opens and closes the roulette panel inside the room's top layer. The room activity is the one
 * the roulette component was initialised with.
 */
public class Navigator {
    private static final String TAG_ROULETTE = "RouletteFragment";

    private static Navigator instance;

    private WeakReference<FragmentActivity> activityRef;

    private Navigator() {
    }

    public static synchronized Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void init(FragmentActivity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    private FragmentActivity getActivity() {
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * Opens the panel (which loads the room's game) when it is closed, closes it when it is open.
     */
    public void toggle() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG_ROULETTE) != null) {
            close();
            return;
        }
        if (activity.findViewById(R.id.fl_room_toplayout) == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_room_toplayout, RouletteFragment.newInstance(null), TAG_ROULETTE)
                .commitAllowingStateLoss();
    }

    public void close() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_ROULETTE);
        if (fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Closes the panel and forgets the room activity.
     */
    public void clear() {
        close();
        activityRef = null;
    }
}
