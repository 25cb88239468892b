package com.melnotia.maimai.tarot.roulette;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melnotia.maimai.tarot.R;

import java.lang.ref.WeakReference;

/**
 * Opens and closes the tarot panel inside the room's top layer. The room activity is the one the
 * tarot component was initialised with.
 */
public class TarotNavigator {
    private static final String TAG_TAROT = "TarotRouletteFragment";

    private static TarotNavigator instance;

    private WeakReference<FragmentActivity> activityRef;

    private TarotNavigator() {
    }

    public static synchronized TarotNavigator getInstance() {
        if (instance == null) {
            instance = new TarotNavigator();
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
        if (activity.getSupportFragmentManager().findFragmentByTag(TAG_TAROT) != null) {
            close();
            return;
        }
        if (activity.findViewById(R.id.fl_room_toplayout) == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_room_toplayout, TarotRouletteFragment.newInstance(null), TAG_TAROT)
                .commitAllowingStateLoss();
    }

    public void close() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_TAROT);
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
