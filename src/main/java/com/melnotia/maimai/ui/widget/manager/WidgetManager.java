package com.melnotia.maimai.ui.widget.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melnotia.maimai.AppState;
import com.melnotia.maimai.floatwindow.QuitRoomFloatWindow;
import com.melnotia.maimai.module.chatroom.VoiceChatActivity;

/**
 * Carries the app-wide floating widgets from screen to screen: the room ball (QuitRoomFloatWindow)
 * follows each activity as it resumes and leaves it when it pauses. The ball itself decides
 * whether it shows.
 */
public class WidgetManager {

    private static volatile WidgetManager instance;
    private boolean initialized;

    public static WidgetManager getInstance() {
        if (instance == null) {
            synchronized (WidgetManager.class) {
                if (instance == null) {
                    instance = new WidgetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers once for the activities' lifecycle; a second call does nothing.
     */
    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The room's own screen shows no ball.
                AppState.floatingHidden = activity instanceof VoiceChatActivity;
                QuitRoomFloatWindow.get().onActivityResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                QuitRoomFloatWindow.get().onActivityPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
