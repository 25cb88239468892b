/*
 * Contract a floating view forwards to: activity resume and pause hooks, moving to a position, and
 * reading its position and bottom margin.
 */
package com.melnotia.maimai.floatwindow;

import android.app.Activity;

public interface FloatManager {
    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void moveTo(float x, float y);

    int getBottomMargin();

    float getX();

    float getY();
}
